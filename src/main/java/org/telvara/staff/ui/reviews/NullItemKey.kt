package org.telvara.staff.ui.reviews

import org.telvara.staff.model.Review

/** Key: the review's id. */
internal val ReviewItemKey: (Review) -> String = Review::id
