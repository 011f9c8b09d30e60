/*
 * Builds QueueViewModel instances for dependency injection from three providers: the queue,
 * settings and segment repositories. create only stores the providers, and nothing is resolved
 * until get runs. Each get call pulls one instance from each provider, in queue, settings,
 * segments order, and hands them to newInstance, which calls the constructor.
 */
package com.cyrora.prism.ui.queue;

import com.cyrora.prism.data.repo.QueueRepository;
import com.cyrora.prism.data.repo.SegmentRepository;
import com.cyrora.prism.data.settings.SettingsRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class QueueViewModel_Factory implements Factory<QueueViewModel> {
  private final Provider<QueueRepository> queueProvider;

  private final Provider<SettingsRepository> settingsProvider;

  private final Provider<SegmentRepository> segmentsProvider;

  private QueueViewModel_Factory(Provider<QueueRepository> queueProvider,
      Provider<SettingsRepository> settingsProvider, Provider<SegmentRepository> segmentsProvider) {
    this.queueProvider = queueProvider;
    this.settingsProvider = settingsProvider;
    this.segmentsProvider = segmentsProvider;
  }

  @Override
  public QueueViewModel get() {
    // The providers are called on every get, so each view model gets whatever they return at that
    // time. The argument order must match the QueueViewModel constructor.
    return newInstance(queueProvider.get(), settingsProvider.get(), segmentsProvider.get());
  }

  public static QueueViewModel_Factory create(Provider<QueueRepository> queueProvider,
      Provider<SettingsRepository> settingsProvider, Provider<SegmentRepository> segmentsProvider) {
    return new QueueViewModel_Factory(queueProvider, settingsProvider, segmentsProvider);
  }

  public static QueueViewModel newInstance(QueueRepository queue, SettingsRepository settings,
      SegmentRepository segments) {
    return new QueueViewModel(queue, settings, segments);
  }
}
