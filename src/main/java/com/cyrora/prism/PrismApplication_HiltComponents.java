/*
 * Declares the dependency-injection component tree for the app: one singleton root, plus nested
 * subcomponents for the activity-retained, activity, view model, fragment, view,
 * view-with-fragment and service lifetimes, each tied to its matching scope annotation.
 * Parent-child links come only from the small builder modules at the end: a component that
 * installs a builder module becomes the parent of the subcomponent that module names. Framework
 * managers reach a child's builder through the entry-point interfaces its parent implements, so
 * creation runs from the singleton down to views. The injector interfaces each component
 * implements decide which app classes (the application, the main activity, two services) it can
 * fill.
 */
package com.cyrora.prism;

import androidx.hilt.work.HiltWrapper_WorkerFactoryModule;

import com.cyrora.prism.data.di.DataBinds;
import com.cyrora.prism.data.di.DataProvides;
import com.cyrora.prism.data.sync.SyncModule;
import com.cyrora.prism.data.transcript.engine.EngineDownloadWorker_HiltModule;
import com.cyrora.prism.data.transcript.engine.TranscriptEngineWorker_HiltModule;
import com.cyrora.prism.data.update.UpdateCheckWorker_HiltModule;
import com.cyrora.prism.data.update.UpdaterEntryPoint;
import com.cyrora.prism.data.work.DownloadWorker_HiltModule;
import com.cyrora.prism.data.work.RefreshWorker_HiltModule;
import com.cyrora.prism.data.work.TranscriptWorker_HiltModule;
import com.cyrora.prism.data.work.WaveformWorker_HiltModule;
import com.cyrora.prism.data.work.YouTubeMatchWorker_HiltModule;
import com.cyrora.prism.data.work.YouTubeRecheckWorker_HiltModule;
import com.cyrora.prism.data.work.YouTubeWaitWorker_HiltModule;
import com.cyrora.prism.di.AppModule;
import com.cyrora.prism.playback.PrismPlaybackService_GeneratedInjector;
import com.cyrora.prism.transcripts.TranscriptService_GeneratedInjector;
import com.cyrora.prism.ui.components.EpisodeSwipeViewModel_HiltModules;
import com.cyrora.prism.ui.discover.DiscoverViewModel_HiltModules;
import com.cyrora.prism.ui.downloads.DownloadsViewModel_HiltModules;
import com.cyrora.prism.ui.episode.EpisodeViewModel_HiltModules;
import com.cyrora.prism.ui.home.HomeViewModel_HiltModules;
import com.cyrora.prism.ui.library.LibraryViewModel_HiltModules;
import com.cyrora.prism.ui.nowplaying.SponsorSheetViewModel_HiltModules;
import com.cyrora.prism.ui.queue.QueueViewModel_HiltModules;
import com.cyrora.prism.ui.search.TranscriptSearchViewModel_HiltModules;
import com.cyrora.prism.ui.settings.SettingsViewModel_HiltModules;
import com.cyrora.prism.ui.show.ShowViewModel_HiltModules;
import com.cyrora.prism.ui.stats.StatsViewModel_HiltModules;
import com.cyrora.prism.ui.transcript.TranscriptViewModel_HiltModules;
import com.cyrora.prism.widget.WidgetEntryPoint;

import dagger.Binds;
import dagger.Component;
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
import dagger.hilt.android.internal.managers.HiltWrapper_ActivitySavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import jakarta.inject.Singleton;

public final class PrismApplication_HiltComponents {
  /**
   * The private constructor keeps this holder from being instantiated; it only groups the nested
   * types.
   */
  private PrismApplication_HiltComponents() {
  }

  /**
   * Child of FragmentC, created through the builder that ViewWithFragmentCBuilderModule binds; it
   * lists no modules and parents no builder module, so it is a leaf of the tree.
   */
  @Subcomponent
  @ViewScoped
  public static abstract class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  /**
   * Child of ActivityC via FragmentCBuilderModule; installing ViewWithFragmentCBuilderModule makes
   * it the parent of ViewWithFragmentC, and the ViewWithFragmentComponentBuilderEntryPoint is how
   * the view manager fetches that builder from a fragment's component.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @FragmentScoped
  public static abstract class FragmentC implements FragmentComponent,
      DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  @Subcomponent
  @ViewScoped
  public static abstract class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC via ViewModelCBuilderModule. Each BindsModule here pairs with a
   * KeyModule of the same view model in ActivityRetainedC, and the same thirteen view models
   * appear in both lists, so adding or removing one means editing both lists. The factories entry
   * point is how the view-model factory reads the bound view models from this component.
   */
  @Subcomponent(
      modules = {
          DiscoverViewModel_HiltModules.BindsModule.class,
          DownloadsViewModel_HiltModules.BindsModule.class,
          EpisodeSwipeViewModel_HiltModules.BindsModule.class,
          EpisodeViewModel_HiltModules.BindsModule.class,
          HomeViewModel_HiltModules.BindsModule.class,
          LibraryViewModel_HiltModules.BindsModule.class,
          QueueViewModel_HiltModules.BindsModule.class,
          SettingsViewModel_HiltModules.BindsModule.class,
          ShowViewModel_HiltModules.BindsModule.class,
          SponsorSheetViewModel_HiltModules.BindsModule.class,
          StatsViewModel_HiltModules.BindsModule.class,
          TranscriptSearchViewModel_HiltModules.BindsModule.class,
          TranscriptViewModel_HiltModules.BindsModule.class,
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class
      }
  )
  @ViewModelScoped
  public static abstract class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Child of ActivityRetainedC via ActivityCBuilderModule; it parents FragmentC and ViewC through
   * the two builder modules it installs, and implementing MainActivity_GeneratedInjector is what
   * lets it inject the main activity. Activity-retained bindings are shared by every ActivityC
   * created under the same retained component.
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
  public static abstract class ActivityC implements MainActivity_GeneratedInjector,
      ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Child of the singleton via ActivityRetainedCBuilderModule and parent of both ActivityC and
   * ViewModelC, so activities and view models below it share its retained-scoped bindings and the
   * saved-state handle module. It holds the KeyModule half of each view-model pair.
   */
  @Subcomponent(
      modules = {
          DiscoverViewModel_HiltModules.KeyModule.class,
          DownloadsViewModel_HiltModules.KeyModule.class,
          EpisodeSwipeViewModel_HiltModules.KeyModule.class,
          EpisodeViewModel_HiltModules.KeyModule.class,
          HomeViewModel_HiltModules.KeyModule.class,
          LibraryViewModel_HiltModules.KeyModule.class,
          QueueViewModel_HiltModules.KeyModule.class,
          SettingsViewModel_HiltModules.KeyModule.class,
          ShowViewModel_HiltModules.KeyModule.class,
          SponsorSheetViewModel_HiltModules.KeyModule.class,
          StatsViewModel_HiltModules.KeyModule.class,
          TranscriptSearchViewModel_HiltModules.KeyModule.class,
          TranscriptViewModel_HiltModules.KeyModule.class,
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          ActivityCBuilderModule.class,
          ViewModelCBuilderModule.class,
          HiltWrapper_ActivitySavedStateHandleModule.class
      }
  )
  @ActivityRetainedScoped
  public static abstract class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  @Subcomponent
  @ServiceScoped
  public static abstract class ServiceC implements PrismPlaybackService_GeneratedInjector,
      TranscriptService_GeneratedInjector,
      ServiceComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  @Component(
      modules = {
          AppModule.class,
          ApplicationContextModule.class,
          DataBinds.class,
          DataProvides.class,
          DownloadWorker_HiltModule.class,
          EngineDownloadWorker_HiltModule.class,
          HiltWrapper_WorkerFactoryModule.class,
          RefreshWorker_HiltModule.class,
          SyncModule.class,
          TranscriptEngineWorker_HiltModule.class,
          TranscriptWorker_HiltModule.class,
          UpdateCheckWorker_HiltModule.class,
          WaveformWorker_HiltModule.class,
          YouTubeMatchWorker_HiltModule.class,
          YouTubeRecheckWorker_HiltModule.class,
          YouTubeWaitWorker_HiltModule.class,
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          ActivityRetainedCBuilderModule.class,
          ServiceCBuilderModule.class
      }
  )
  @Singleton
  @javax.inject.Singleton
  public static abstract class SingletonC implements PrismApplication_GeneratedInjector,
      UpdaterEntryPoint,
      WidgetEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      SingletonComponent,
      GeneratedComponent {
  }

  /**
   * Naming a subcomponent in a module makes whichever component installs the module that
   * subcomponent's parent; this one is installed in FragmentC.
   */
  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC, so each fragment component hangs off its activity's component.
   */
  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  /**
   * Installed in ActivityC next to FragmentCBuilderModule.
   */
  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC, not ActivityC, so view models never see activity-scoped
   * bindings.
   */
  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  /**
   * Installed in ActivityRetainedC; ActivityComponentManager reaches the bound builder through the
   * entry point ActivityRetainedC implements.
   */
  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * Installed in SingletonC, whose ActivityRetainedComponentBuilderEntryPoint hands out this
   * builder.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  /**
   * Installed in SingletonC and reached through its ServiceComponentBuilderEntryPoint.
   */
  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }
}
