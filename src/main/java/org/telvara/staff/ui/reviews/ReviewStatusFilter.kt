package org.telvara.staff.ui.reviews

/** Status filter options for the reviews list: "All / Published / Hidden / Removed". */
enum class ReviewStatusFilter { ALL, PUBLISHED, HIDDEN, REMOVED }
