/*
 * Declares the whole dependency-injection component tree for the app as Dagger components built on
 * Hilt's standard component interfaces. The tree has one root, SingletonC, and six subcomponents
 * for retained activity state, view models, activities, fragments, plain views, views inside
 * fragments and services. A parent reaches a child only through a small @Binds module: the module
 * names the child in its subcomponents attribute and exposes the child's Builder under Hilt's
 * builder interface, and the parent lists that module. Bindings flow downward, so a child can
 * inject anything its ancestors provide but never the reverse. Each scope annotation ties cached
 * instances to one component instance, which is how lifetimes are enforced.
 */
package org.telvara.mochi;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import org.telvara.android.api.ApiClient;
import org.telvara.android.auth.AuthModule;
import org.telvara.android.i18n.PreferencesModule;
import org.telvara.android.notifications.NotificationsModule;
import org.telvara.android.places.NominatimModule;
import org.telvara.android.push.PushEntryPoint;
import org.telvara.android.push.PushService_GeneratedInjector;
import org.telvara.android.ui.AppBootstrapViewModel_HiltModules;
import org.telvara.android.ui.auth.AuthViewModel_HiltModules;
import org.telvara.android.ui.components.HiltWrapper_PlacePickerEntryPoint;
import org.telvara.android.ui.components.NotificationsBellEntryPoint;
import org.telvara.android.ws.GameWebSocketEntryPoint;
import org.telvara.chat.di.AppModule;
import org.telvara.chat.ui.chat.ChatViewModel_HiltModules;
import org.telvara.chat.ui.chatlist.ChatListViewModel_HiltModules;
import org.telvara.chat.ui.newchat.NewChatViewModel_HiltModules;
import org.telvara.chat.ui.settings.ChatSettingsViewModel_HiltModules;
import org.telvara.chess.ui.detail.ChessGameViewModel_HiltModules;
import org.telvara.chess.ui.dialog.NewChessGameViewModel_HiltModules;
import org.telvara.chess.ui.list.ChessGameListViewModel_HiltModules;
import org.telvara.crm.ui.crm.CrmViewModel_HiltModules;
import org.telvara.crm.ui.crmlist.CrmListViewModel_HiltModules;
import org.telvara.crm.ui.design.DesignViewModel_HiltModules;
import org.telvara.crm.ui.find.FindCrmsViewModel_HiltModules;
import org.telvara.crm.ui.object.ObjectDetailViewModel_HiltModules;
import org.telvara.crm.ui.settings.CrmSettingsViewModel_HiltModules;
import org.telvara.feeds.ui.feed.FeedViewModel_HiltModules;
import org.telvara.feeds.ui.feedlist.FeedListViewModel_HiltModules;
import org.telvara.feeds.ui.find.FindFeedsViewModel_HiltModules;
import org.telvara.feeds.ui.post.CreatePostViewModel_HiltModules;
import org.telvara.feeds.ui.post.PostDetailViewModel_HiltModules;
import org.telvara.feeds.ui.settings.FeedSettingsViewModel_HiltModules;
import org.telvara.forums.ui.find.FindForumsViewModel_HiltModules;
import org.telvara.forums.ui.forum.ForumViewModel_HiltModules;
import org.telvara.forums.ui.forumlist.ForumListViewModel_HiltModules;
import org.telvara.forums.ui.moderation.ModerationViewModel_HiltModules;
import org.telvara.forums.ui.newpost.NewPostViewModel_HiltModules;
import org.telvara.forums.ui.post.PostViewModel_HiltModules;
import org.telvara.forums.ui.settings.ForumSettingsViewModel_HiltModules;
import org.telvara.go.ui.detail.GoGameViewModel_HiltModules;
import org.telvara.go.ui.list.GoGameListViewModel_HiltModules;
import org.telvara.market.lib.PhotoUrlEntryPoint;
import org.telvara.market.ui.account.AccountSettingsViewModel_HiltModules;
import org.telvara.market.ui.account.NotificationPreferencesViewModel_HiltModules;
import org.telvara.market.ui.account.PublicProfileViewModel_HiltModules;
import org.telvara.market.ui.account.SellerSettingsViewModel_HiltModules;
import org.telvara.market.ui.browse.HomeViewModel_HiltModules;
import org.telvara.market.ui.buying.MyBidsViewModel_HiltModules;
import org.telvara.market.ui.buying.MyPurchasesViewModel_HiltModules;
import org.telvara.market.ui.buying.MySubscriptionsViewModel_HiltModules;
import org.telvara.market.ui.buying.PurchaseDetailViewModel_HiltModules;
import org.telvara.market.ui.buying.SavedListingsViewModel_HiltModules;
import org.telvara.market.ui.buying.SubscriptionDetailEntryPoint;
import org.telvara.market.ui.buying.SubscriptionDetailViewModel_HiltModules;
import org.telvara.market.ui.checkout.CheckoutViewModel_HiltModules;
import org.telvara.market.ui.dialog.AppealRemovalEntryPoint;
import org.telvara.market.ui.editor.EditListingViewModel_HiltModules;
import org.telvara.market.ui.listing.ListingDetailEntryPoint;
import org.telvara.market.ui.listing.ListingDetailViewModel_HiltModules;
import org.telvara.market.ui.messages.MessageThreadViewModel_HiltModules;
import org.telvara.market.ui.messages.MessagesInboxViewModel_HiltModules;
import org.telvara.market.ui.reviews.ReviewsViewModel_HiltModules;
import org.telvara.market.ui.selling.MyListingsEntryPoint;
import org.telvara.market.ui.selling.MyListingsViewModel_HiltModules;
import org.telvara.market.ui.selling.MySalesViewModel_HiltModules;
import org.telvara.market.ui.selling.MySubscribersViewModel_HiltModules;
import org.telvara.market.ui.selling.SaleDetailEntryPoint;
import org.telvara.market.ui.selling.SaleDetailViewModel_HiltModules;
import org.telvara.people.ui.friends.FriendsViewModel_HiltModules;
import org.telvara.people.ui.groups.GroupDetailViewModel_HiltModules;
import org.telvara.people.ui.groups.GroupsViewModel_HiltModules;
import org.telvara.people.ui.invitations.InvitationsViewModel_HiltModules;
import org.telvara.people.ui.person.PersonViewModel_HiltModules;
import org.telvara.people.ui.profile.ProfileViewModel_HiltModules;
import org.telvara.projects.ui.find.FindProjectsViewModel_HiltModules;
import org.telvara.projects.ui.object.DiffViewerViewModel_HiltModules;
import org.telvara.projects.ui.project.ProjectViewModel_HiltModules;
import org.telvara.projects.ui.projectlist.ProjectListViewModel_HiltModules;
import org.telvara.projects.ui.settings.ProjectSettingsViewModel_HiltModules;
import org.telvara.settings.api.AccountApiModule;
import org.telvara.settings.api.ConnectedAccountsApiModule;
import org.telvara.settings.api.DocumentApiModule;
import org.telvara.settings.api.DomainsApiModule;
import org.telvara.settings.api.InterestsApiModule;
import org.telvara.settings.api.NotificationPrefsApiModule;
import org.telvara.settings.api.ReplicationApiModule;
import org.telvara.settings.api.SessionsApiModule;
import org.telvara.settings.api.SettingsRetrofitModule;
import org.telvara.settings.api.SystemDocumentsApiModule;
import org.telvara.settings.api.SystemReplicationApiModule;
import org.telvara.settings.api.SystemSettingsApiModule;
import org.telvara.settings.api.SystemStatusApiModule;
import org.telvara.settings.api.SystemUsersApiModule;
import org.telvara.settings.api.TokensApiModule;
import org.telvara.settings.ui.account.AccountViewModel_HiltModules;
import org.telvara.settings.ui.accounts.ConnectedAccountsViewModel_HiltModules;
import org.telvara.settings.ui.display.DisplayViewModel_HiltModules;
import org.telvara.settings.ui.document.DocumentViewModel_HiltModules;
import org.telvara.settings.ui.domains.DomainsViewModel_HiltModules;
import org.telvara.settings.ui.interests.InterestsViewModel_HiltModules;
import org.telvara.settings.ui.login.LoginViewModel_HiltModules;
import org.telvara.settings.ui.notificationprefs.NotificationPrefsViewModel_HiltModules;
import org.telvara.settings.ui.notifications.NotificationsViewModel_HiltModules;
import org.telvara.settings.ui.preferences.UserSettingsViewModel_HiltModules;
import org.telvara.settings.ui.replication.ReplicationViewModel_HiltModules;
import org.telvara.settings.ui.sessions.SessionsViewModel_HiltModules;
import org.telvara.settings.ui.systemdocuments.SystemDocumentsViewModel_HiltModules;
import org.telvara.settings.ui.systemreplication.SystemReplicationViewModel_HiltModules;
import org.telvara.settings.ui.systemsettings.SystemSettingsViewModel_HiltModules;
import org.telvara.settings.ui.systemstatus.SystemStatusViewModel_HiltModules;
import org.telvara.settings.ui.systemusers.SystemUsersViewModel_HiltModules;
import org.telvara.settings.ui.tokens.TokensViewModel_HiltModules;
import org.telvara.staff.ui.accounts.AccountsViewModel_HiltModules;
import org.telvara.staff.ui.appeals.AppealsViewModel_HiltModules;
import org.telvara.staff.ui.categories.CategoriesViewModel_HiltModules;
import org.telvara.staff.ui.components.AuditTimelineHostViewModel_HiltModules;
import org.telvara.staff.ui.components.StaffLayoutViewModel_HiltModules;
import org.telvara.staff.ui.config.ConfigViewModel_HiltModules;
import org.telvara.staff.ui.dashboard.DashboardViewModel_HiltModules;
import org.telvara.staff.ui.disputes.DisputesViewModel_HiltModules;
import org.telvara.staff.ui.listings.ListingsViewModel_HiltModules;
import org.telvara.staff.ui.moderation.ModerationLogViewModel_HiltModules;
import org.telvara.staff.ui.reports.ReportsViewModel_HiltModules;
import org.telvara.staff.ui.team.TeamViewModel_HiltModules;
import org.telvara.wikis.ui.attachments.AttachmentsViewModel_HiltModules;
import org.telvara.wikis.ui.changes.ChangesViewModel_HiltModules;
import org.telvara.wikis.ui.comments.CommentsViewModel_HiltModules;
import org.telvara.wikis.ui.components.TagManagerViewModel_HiltModules;
import org.telvara.wikis.ui.dialog.RenamePageEntryPoint;
import org.telvara.wikis.ui.editor.PageEditorViewModel_HiltModules;
import org.telvara.wikis.ui.find.FindWikisViewModel_HiltModules;
import org.telvara.wikis.ui.history.PageHistoryViewModel_HiltModules;
import org.telvara.wikis.ui.history.RevisionViewModel_HiltModules;
import org.telvara.wikis.ui.join.JoinWikiViewModel_HiltModules;
import org.telvara.wikis.ui.list.WikiListViewModel_HiltModules;
import org.telvara.wikis.ui.page.PageDeleteViewModel_HiltModules;
import org.telvara.wikis.ui.page.PageRevertViewModel_HiltModules;
import org.telvara.wikis.ui.page.PageViewModel_HiltModules;
import org.telvara.wikis.ui.page.WikiHomeViewModel_HiltModules;
import org.telvara.wikis.ui.redirects.RedirectsViewModel_HiltModules;
import org.telvara.wikis.ui.search.SearchViewModel_HiltModules;
import org.telvara.wikis.ui.settings.AccessTabViewModel_HiltModules;
import org.telvara.wikis.ui.settings.RedirectsTabViewModel_HiltModules;
import org.telvara.wikis.ui.settings.ReplicasTabViewModel_HiltModules;
import org.telvara.wikis.ui.settings.SettingsTabViewModel_HiltModules;
import org.telvara.wikis.ui.settings.WikiSettingsViewModel_HiltModules;
import org.telvara.wikis.ui.tags.TagPagesViewModel_HiltModules;
import org.telvara.wikis.ui.tags.TagsListViewModel_HiltModules;
import org.telvara.words.ui.detail.WordsGameViewModel_HiltModules;
import org.telvara.words.ui.list.WordsGameListViewModel_HiltModules;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.android.scopes.ServiceScoped;

/**
 * Only a namespace that groups the nested component and module types; nothing reads or writes
 * state on it, and every nested type is static so none needs an enclosing instance.
 */
public final class MochiApplication_HiltComponents {
  /**
   * Private and empty so the holder is never instantiated; the nested types are used through their
   * qualified names such as MochiApplication_HiltComponents.SingletonC.
   */
  private MochiApplication_HiltComponents() {
  }

  @Subcomponent(
      modules = {
          AccessTabViewModel_HiltModules.KeyModule.class,
          AccountSettingsViewModel_HiltModules.KeyModule.class,
          AccountViewModel_HiltModules.KeyModule.class,
          AccountsViewModel_HiltModules.KeyModule.class,
          AppBootstrapViewModel_HiltModules.KeyModule.class,
          AppealsViewModel_HiltModules.KeyModule.class,
          AttachmentsViewModel_HiltModules.KeyModule.class,
          AuditTimelineHostViewModel_HiltModules.KeyModule.class,
          AuthViewModel_HiltModules.KeyModule.class,
          CategoriesViewModel_HiltModules.KeyModule.class,
          ChangesViewModel_HiltModules.KeyModule.class,
          ChatListViewModel_HiltModules.KeyModule.class,
          ChatSettingsViewModel_HiltModules.KeyModule.class,
          ChatViewModel_HiltModules.KeyModule.class,
          CheckoutViewModel_HiltModules.KeyModule.class,
          ChessGameListViewModel_HiltModules.KeyModule.class,
          ChessGameViewModel_HiltModules.KeyModule.class,
          CommentsViewModel_HiltModules.KeyModule.class,
          ConfigViewModel_HiltModules.KeyModule.class,
          ConnectedAccountsViewModel_HiltModules.KeyModule.class,
          CreatePostViewModel_HiltModules.KeyModule.class,
          CrmListViewModel_HiltModules.KeyModule.class,
          CrmSettingsViewModel_HiltModules.KeyModule.class,
          CrmViewModel_HiltModules.KeyModule.class,
          DashboardViewModel_HiltModules.KeyModule.class,
          DesignViewModel_HiltModules.KeyModule.class,
          org.telvara.projects.ui.design.DesignViewModel_HiltModules.KeyModule.class,
          DiffViewerViewModel_HiltModules.KeyModule.class,
          DisplayViewModel_HiltModules.KeyModule.class,
          DisputesViewModel_HiltModules.KeyModule.class,
          DocumentViewModel_HiltModules.KeyModule.class,
          DomainsViewModel_HiltModules.KeyModule.class,
          EditListingViewModel_HiltModules.KeyModule.class,
          FeedListViewModel_HiltModules.KeyModule.class,
          FeedSettingsViewModel_HiltModules.KeyModule.class,
          FeedViewModel_HiltModules.KeyModule.class,
          FindCrmsViewModel_HiltModules.KeyModule.class,
          FindFeedsViewModel_HiltModules.KeyModule.class,
          FindForumsViewModel_HiltModules.KeyModule.class,
          FindProjectsViewModel_HiltModules.KeyModule.class,
          FindWikisViewModel_HiltModules.KeyModule.class,
          ForumListViewModel_HiltModules.KeyModule.class,
          ForumSettingsViewModel_HiltModules.KeyModule.class,
          ForumViewModel_HiltModules.KeyModule.class,
          FriendsViewModel_HiltModules.KeyModule.class,
          GoGameListViewModel_HiltModules.KeyModule.class,
          GoGameViewModel_HiltModules.KeyModule.class,
          GroupDetailViewModel_HiltModules.KeyModule.class,
          GroupsViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          HiltWrapper_SavedStateHandleModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          InterestsViewModel_HiltModules.KeyModule.class,
          InvitationsViewModel_HiltModules.KeyModule.class,
          JoinWikiViewModel_HiltModules.KeyModule.class,
          ListingDetailViewModel_HiltModules.KeyModule.class,
          ListingsViewModel_HiltModules.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          MessageThreadViewModel_HiltModules.KeyModule.class,
          MessagesInboxViewModel_HiltModules.KeyModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          ModerationLogViewModel_HiltModules.KeyModule.class,
          ModerationViewModel_HiltModules.KeyModule.class,
          MyBidsViewModel_HiltModules.KeyModule.class,
          MyListingsViewModel_HiltModules.KeyModule.class,
          MyPurchasesViewModel_HiltModules.KeyModule.class,
          MySalesViewModel_HiltModules.KeyModule.class,
          MySubscribersViewModel_HiltModules.KeyModule.class,
          MySubscriptionsViewModel_HiltModules.KeyModule.class,
          NewChatViewModel_HiltModules.KeyModule.class,
          NewChessGameViewModel_HiltModules.KeyModule.class,
          NewPostViewModel_HiltModules.KeyModule.class,
          NotificationPreferencesViewModel_HiltModules.KeyModule.class,
          NotificationPrefsViewModel_HiltModules.KeyModule.class,
          NotificationsViewModel_HiltModules.KeyModule.class,
          ObjectDetailViewModel_HiltModules.KeyModule.class,
          org.telvara.projects.ui.object.ObjectDetailViewModel_HiltModules.KeyModule.class,
          PageDeleteViewModel_HiltModules.KeyModule.class,
          PageEditorViewModel_HiltModules.KeyModule.class,
          PageHistoryViewModel_HiltModules.KeyModule.class,
          PageRevertViewModel_HiltModules.KeyModule.class,
          PageViewModel_HiltModules.KeyModule.class,
          PersonViewModel_HiltModules.KeyModule.class,
          PostDetailViewModel_HiltModules.KeyModule.class,
          PostViewModel_HiltModules.KeyModule.class,
          ProfileViewModel_HiltModules.KeyModule.class,
          ProjectListViewModel_HiltModules.KeyModule.class,
          ProjectSettingsViewModel_HiltModules.KeyModule.class,
          ProjectViewModel_HiltModules.KeyModule.class,
          PublicProfileViewModel_HiltModules.KeyModule.class,
          PurchaseDetailViewModel_HiltModules.KeyModule.class,
          RedirectsTabViewModel_HiltModules.KeyModule.class,
          RedirectsViewModel_HiltModules.KeyModule.class,
          ReplicasTabViewModel_HiltModules.KeyModule.class,
          ReplicationViewModel_HiltModules.KeyModule.class,
          ReportsViewModel_HiltModules.KeyModule.class,
          ReviewsViewModel_HiltModules.KeyModule.class,
          org.telvara.staff.ui.reviews.ReviewsViewModel_HiltModules.KeyModule.class,
          RevisionViewModel_HiltModules.KeyModule.class,
          SaleDetailViewModel_HiltModules.KeyModule.class,
          SavedListingsViewModel_HiltModules.KeyModule.class,
          SearchViewModel_HiltModules.KeyModule.class,
          SellerSettingsViewModel_HiltModules.KeyModule.class,
          SessionsViewModel_HiltModules.KeyModule.class,
          SettingsTabViewModel_HiltModules.KeyModule.class,
          StaffLayoutViewModel_HiltModules.KeyModule.class,
          SubscriptionDetailViewModel_HiltModules.KeyModule.class,
          SystemDocumentsViewModel_HiltModules.KeyModule.class,
          SystemReplicationViewModel_HiltModules.KeyModule.class,
          SystemSettingsViewModel_HiltModules.KeyModule.class,
          SystemStatusViewModel_HiltModules.KeyModule.class,
          SystemUsersViewModel_HiltModules.KeyModule.class,
          TagManagerViewModel_HiltModules.KeyModule.class,
          TagPagesViewModel_HiltModules.KeyModule.class,
          TagsListViewModel_HiltModules.KeyModule.class,
          TeamViewModel_HiltModules.KeyModule.class,
          TokensViewModel_HiltModules.KeyModule.class,
          UserSettingsViewModel_HiltModules.KeyModule.class,
          WikiHomeViewModel_HiltModules.KeyModule.class,
          WikiListViewModel_HiltModules.KeyModule.class,
          WikiSettingsViewModel_HiltModules.KeyModule.class,
          WordsGameListViewModel_HiltModules.KeyModule.class,
          WordsGameViewModel_HiltModules.KeyModule.class
      }
  )
  @ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent, ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    // Builder through which the root creates this component; ActivityRetainedCBuilderModule binds
    // it to ActivityRetainedComponentBuilder, and SingletonC's builder entry point is how Hilt
    // reaches it when an activity first needs its retained component.
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent(
      modules = {
          AccessTabViewModel_HiltModules.BindsModule.class,
          AccountSettingsViewModel_HiltModules.BindsModule.class,
          AccountViewModel_HiltModules.BindsModule.class,
          AccountsViewModel_HiltModules.BindsModule.class,
          AppBootstrapViewModel_HiltModules.BindsModule.class,
          AppealsViewModel_HiltModules.BindsModule.class,
          AttachmentsViewModel_HiltModules.BindsModule.class,
          AuditTimelineHostViewModel_HiltModules.BindsModule.class,
          AuthViewModel_HiltModules.BindsModule.class,
          CategoriesViewModel_HiltModules.BindsModule.class,
          ChangesViewModel_HiltModules.BindsModule.class,
          ChatListViewModel_HiltModules.BindsModule.class,
          ChatSettingsViewModel_HiltModules.BindsModule.class,
          ChatViewModel_HiltModules.BindsModule.class,
          CheckoutViewModel_HiltModules.BindsModule.class,
          ChessGameListViewModel_HiltModules.BindsModule.class,
          ChessGameViewModel_HiltModules.BindsModule.class,
          CommentsViewModel_HiltModules.BindsModule.class,
          ConfigViewModel_HiltModules.BindsModule.class,
          ConnectedAccountsViewModel_HiltModules.BindsModule.class,
          CreatePostViewModel_HiltModules.BindsModule.class,
          CrmListViewModel_HiltModules.BindsModule.class,
          CrmSettingsViewModel_HiltModules.BindsModule.class,
          CrmViewModel_HiltModules.BindsModule.class,
          DashboardViewModel_HiltModules.BindsModule.class,
          DesignViewModel_HiltModules.BindsModule.class,
          org.telvara.projects.ui.design.DesignViewModel_HiltModules.BindsModule.class,
          DiffViewerViewModel_HiltModules.BindsModule.class,
          DisplayViewModel_HiltModules.BindsModule.class,
          DisputesViewModel_HiltModules.BindsModule.class,
          DocumentViewModel_HiltModules.BindsModule.class,
          DomainsViewModel_HiltModules.BindsModule.class,
          EditListingViewModel_HiltModules.BindsModule.class,
          FeedListViewModel_HiltModules.BindsModule.class,
          FeedSettingsViewModel_HiltModules.BindsModule.class,
          FeedViewModel_HiltModules.BindsModule.class,
          FindCrmsViewModel_HiltModules.BindsModule.class,
          FindFeedsViewModel_HiltModules.BindsModule.class,
          FindForumsViewModel_HiltModules.BindsModule.class,
          FindProjectsViewModel_HiltModules.BindsModule.class,
          FindWikisViewModel_HiltModules.BindsModule.class,
          ForumListViewModel_HiltModules.BindsModule.class,
          ForumSettingsViewModel_HiltModules.BindsModule.class,
          ForumViewModel_HiltModules.BindsModule.class,
          FriendsViewModel_HiltModules.BindsModule.class,
          GoGameListViewModel_HiltModules.BindsModule.class,
          GoGameViewModel_HiltModules.BindsModule.class,
          GroupDetailViewModel_HiltModules.BindsModule.class,
          GroupsViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          InterestsViewModel_HiltModules.BindsModule.class,
          InvitationsViewModel_HiltModules.BindsModule.class,
          JoinWikiViewModel_HiltModules.BindsModule.class,
          ListingDetailViewModel_HiltModules.BindsModule.class,
          ListingsViewModel_HiltModules.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          MessageThreadViewModel_HiltModules.BindsModule.class,
          MessagesInboxViewModel_HiltModules.BindsModule.class,
          ModerationLogViewModel_HiltModules.BindsModule.class,
          ModerationViewModel_HiltModules.BindsModule.class,
          MyBidsViewModel_HiltModules.BindsModule.class,
          MyListingsViewModel_HiltModules.BindsModule.class,
          MyPurchasesViewModel_HiltModules.BindsModule.class,
          MySalesViewModel_HiltModules.BindsModule.class,
          MySubscribersViewModel_HiltModules.BindsModule.class,
          MySubscriptionsViewModel_HiltModules.BindsModule.class,
          NewChatViewModel_HiltModules.BindsModule.class,
          NewChessGameViewModel_HiltModules.BindsModule.class,
          NewPostViewModel_HiltModules.BindsModule.class,
          NotificationPreferencesViewModel_HiltModules.BindsModule.class,
          NotificationPrefsViewModel_HiltModules.BindsModule.class,
          NotificationsViewModel_HiltModules.BindsModule.class,
          ObjectDetailViewModel_HiltModules.BindsModule.class,
          org.telvara.projects.ui.object.ObjectDetailViewModel_HiltModules.BindsModule.class,
          PageDeleteViewModel_HiltModules.BindsModule.class,
          PageEditorViewModel_HiltModules.BindsModule.class,
          PageHistoryViewModel_HiltModules.BindsModule.class,
          PageRevertViewModel_HiltModules.BindsModule.class,
          PageViewModel_HiltModules.BindsModule.class,
          PersonViewModel_HiltModules.BindsModule.class,
          PostDetailViewModel_HiltModules.BindsModule.class,
          PostViewModel_HiltModules.BindsModule.class,
          ProfileViewModel_HiltModules.BindsModule.class,
          ProjectListViewModel_HiltModules.BindsModule.class,
          ProjectSettingsViewModel_HiltModules.BindsModule.class,
          ProjectViewModel_HiltModules.BindsModule.class,
          PublicProfileViewModel_HiltModules.BindsModule.class,
          PurchaseDetailViewModel_HiltModules.BindsModule.class,
          RedirectsTabViewModel_HiltModules.BindsModule.class,
          RedirectsViewModel_HiltModules.BindsModule.class,
          ReplicasTabViewModel_HiltModules.BindsModule.class,
          ReplicationViewModel_HiltModules.BindsModule.class,
          ReportsViewModel_HiltModules.BindsModule.class,
          ReviewsViewModel_HiltModules.BindsModule.class,
          org.telvara.staff.ui.reviews.ReviewsViewModel_HiltModules.BindsModule.class,
          RevisionViewModel_HiltModules.BindsModule.class,
          SaleDetailViewModel_HiltModules.BindsModule.class,
          SavedListingsViewModel_HiltModules.BindsModule.class,
          SearchViewModel_HiltModules.BindsModule.class,
          SellerSettingsViewModel_HiltModules.BindsModule.class,
          SessionsViewModel_HiltModules.BindsModule.class,
          SettingsTabViewModel_HiltModules.BindsModule.class,
          StaffLayoutViewModel_HiltModules.BindsModule.class,
          SubscriptionDetailViewModel_HiltModules.BindsModule.class,
          SystemDocumentsViewModel_HiltModules.BindsModule.class,
          SystemReplicationViewModel_HiltModules.BindsModule.class,
          SystemSettingsViewModel_HiltModules.BindsModule.class,
          SystemStatusViewModel_HiltModules.BindsModule.class,
          SystemUsersViewModel_HiltModules.BindsModule.class,
          TagManagerViewModel_HiltModules.BindsModule.class,
          TagPagesViewModel_HiltModules.BindsModule.class,
          TagsListViewModel_HiltModules.BindsModule.class,
          TeamViewModel_HiltModules.BindsModule.class,
          TokensViewModel_HiltModules.BindsModule.class,
          UserSettingsViewModel_HiltModules.BindsModule.class,
          WikiHomeViewModel_HiltModules.BindsModule.class,
          WikiListViewModel_HiltModules.BindsModule.class,
          WikiSettingsViewModel_HiltModules.BindsModule.class,
          WordsGameListViewModel_HiltModules.BindsModule.class,
          WordsGameViewModel_HiltModules.BindsModule.class
      }
  )
  @ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent, HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    // Builder reached through ViewModelCBuilderModule in ActivityRetainedC. Because each build
    // call yields a new component, one is built per view-model creation rather than reused, which
    // keeps ViewModelScoped state from leaking between view models.
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Component for a single activity instance, discarded when that instance is destroyed, unlike
   * its retained parent. Its modules provide activity-level framework bindings and the default
   * view-model factories, and its two builder modules make FragmentC and ViewC its children. The
   * entry points let Hilt's managers obtain the default factory, the activity creator and the
   * fragment and view builders from an activity. Implementing MainActivity_GeneratedInjector is
   * what allows MainActivity to be field-injected; it is the only activity injector listed, so
   * another injected activity would need its injector interface added to this list.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class,
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class,
          FragmentCBuilderModule.class,
          ViewCBuilderModule.class
      }
  )
  @ActivityScoped
  public abstract static class ActivityC implements ActivityComponent, DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent, MainActivity_GeneratedInjector {
    // Builder bound as ActivityComponentBuilder in ActivityCBuilderModule, which ActivityRetainedC
    // lists. This makes each activity component a child of that activity's retained component, so
    // retained-scope instances survive while this component does not.
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    /**
     * Builder bound in ViewCBuilderModule, listed by ActivityC; Hilt's view component manager
     * obtains it through the activity's ViewComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Component per fragment instance, a child of ActivityC, so fragments see activity, retained and
   * singleton bindings. Its only module makes ViewWithFragmentC its child.
   * DefaultViewModelFactories.FragmentEntryPoint supplies the factory that creates Hilt view
   * models for a fragment; ViewWithFragmentComponentBuilderEntryPoint lets views inside the
   * fragment build their component from it.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    /**
     * Builder exposed as FragmentComponentBuilder by FragmentCBuilderModule in ActivityC, which is
     * why fragment components can only be built beneath an existing activity component.
     */
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent, GeneratedComponent {
    /**
     * Builder bound as ViewWithFragmentComponentBuilder by ViewWithFragmentCBuilderModule, which
     * only FragmentC lists, so this component cannot be created without a fragment above it.
     */
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @Subcomponent
  @ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent, PushService_GeneratedInjector {
    /**
     * Builder bound in ServiceCBuilderModule on the root; Hilt's service component manager reaches
     * it through the root's ServiceComponentBuilderEntryPoint.
     */
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AccountApiModule.class,
          ApiClient.class,
          AppModule.class,
          org.telvara.chess.di.AppModule.class,
          org.telvara.crm.di.AppModule.class,
          org.telvara.feeds.di.AppModule.class,
          org.telvara.forums.di.AppModule.class,
          org.telvara.go.di.AppModule.class,
          org.telvara.market.di.AppModule.class,
          org.telvara.people.di.AppModule.class,
          org.telvara.projects.di.AppModule.class,
          org.telvara.staff.di.AppModule.class,
          org.telvara.wikis.di.AppModule.class,
          org.telvara.words.di.AppModule.class,
          ApplicationContextModule.class,
          AuthModule.class,
          ConnectedAccountsApiModule.class,
          DocumentApiModule.class,
          DomainsApiModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          InterestsApiModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class,
          NominatimModule.class,
          NotificationPrefsApiModule.class,
          NotificationsModule.class,
          PreferencesModule.class,
          ReplicationApiModule.class,
          SessionsApiModule.class,
          SettingsRetrofitModule.class,
          SystemDocumentsApiModule.class,
          SystemReplicationApiModule.class,
          SystemSettingsApiModule.class,
          SystemStatusApiModule.class,
          SystemUsersApiModule.class,
          TokensApiModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements MochiApplication_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent,
      PushEntryPoint,
      HiltWrapper_PlacePickerEntryPoint,
      NotificationsBellEntryPoint,
      GameWebSocketEntryPoint,
      PhotoUrlEntryPoint,
      SubscriptionDetailEntryPoint,
      AppealRemovalEntryPoint,
      ListingDetailEntryPoint,
      MyListingsEntryPoint,
      SaleDetailEntryPoint,
      RenamePageEntryPoint {
  }

  /**
   * Declaring ActivityRetainedC under subcomponents makes it a child of whichever component
   * includes this module, which is SingletonC only. Listing it elsewhere would give the retained
   * component a second parent.
   */
  @Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Includes ActivityC as a child of the component that lists it, ActivityRetainedC, rather than
   * of the root; that placement is what lets activity-scoped objects inject retained-scope ones.
   */
  @Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    /**
     * Maps Hilt's generic ActivityComponentBuilder to the concrete ActivityC.Builder, so code
     * written against the interface ends up creating this app's ActivityC.
     */
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Makes ViewModelC a child of ActivityRetainedC, so view models sit beside activities, not
   * beneath them, and can outlive an activity instance together with their retained parent.
   */
  @Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    /**
     * Lets HiltViewModelFactory ask for a ViewModelComponentBuilder and receive
     * ViewModelC.Builder; each request produces a builder that makes a fresh component.
     */
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Listed only by ActivityC, which fixes ViewC's parent as the activity component, so a plain
   * view can inject activity-scoped bindings.
   */
  @Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    /**
     * Exposes ViewC.Builder under Hilt's ViewComponentBuilder interface for the view component
     * manager.
     */
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Listed only by ActivityC, so every fragment component hangs off the activity component of its
   * host activity.
   */
  @Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    /**
     * Aliases FragmentComponentBuilder to FragmentC.Builder; Hilt's fragment component manager
     * obtains it through ActivityC's fragment builder entry point.
     */
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Listed only by FragmentC, which makes the fragment component the parent of views built inside
   * a fragment.
   */
  @Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    /**
     * Aliases ViewWithFragmentComponentBuilder to ViewWithFragmentC.Builder, reached through
     * FragmentC's view-with-fragment builder entry point.
     */
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Listed only by SingletonC, so services hang directly off the root and never depend on any
   * activity being alive.
   */
  @Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    /**
     * Aliases ServiceComponentBuilder to ServiceC.Builder; Hilt's service component manager
     * fetches it through the root's ServiceComponentBuilderEntryPoint when a service is created.
     */
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
