/*
 * Fills MainActivity's dependency fields for Dagger. create stores seven providers, one per
 * dependency, and injectMembers then calls get on each provider in turn. Each result goes to the
 * matching static setter, which writes it straight into the activity's field. The static setters
 * hold no state, so they can also be called on their own to set a single field, for example with a
 * test double.
 */
package com.cyrora.prism;

import com.cyrora.prism.data.ai.AdEvalRun;
import com.cyrora.prism.data.ai.AiInsights;
import com.cyrora.prism.data.settings.SettingsRepository;
import com.cyrora.prism.data.sync.SyncEngine;
import com.cyrora.prism.data.transcript.TranscriptQueue;
import com.cyrora.prism.data.update.AppUpdater;
import com.cyrora.prism.playback.PlayerConnection;

import dagger.MembersInjector;
import dagger.internal.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Each provider is queried again on every injectMembers call, so injecting twice asks every
   * provider anew instead of reusing the values from the previous call.
   */
  private final Provider<PlayerConnection> playerProvider;

  private final Provider<SyncEngine> syncProvider;

  private final Provider<TranscriptQueue> transcriptQueueProvider;

  private final Provider<AiInsights> aiInsightsProvider;

  private final Provider<AppUpdater> updaterProvider;

  private final Provider<SettingsRepository> settingsRepoProvider;

  private final Provider<AdEvalRun> adEvalProvider;

  /**
   * Private so that instances come only from create, which passes the providers through in the
   * same order.
   */
  private MainActivity_MembersInjector(Provider<PlayerConnection> playerProvider,
      Provider<SyncEngine> syncProvider, Provider<TranscriptQueue> transcriptQueueProvider,
      Provider<AiInsights> aiInsightsProvider, Provider<AppUpdater> updaterProvider,
      Provider<SettingsRepository> settingsRepoProvider, Provider<AdEvalRun> adEvalProvider) {
    this.playerProvider = playerProvider;
    this.syncProvider = syncProvider;
    this.transcriptQueueProvider = transcriptQueueProvider;
    this.aiInsightsProvider = aiInsightsProvider;
    this.updaterProvider = updaterProvider;
    this.settingsRepoProvider = settingsRepoProvider;
    this.adEvalProvider = adEvalProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectPlayer(instance, playerProvider.get());
    injectSync(instance, syncProvider.get());
    injectTranscriptQueue(instance, transcriptQueueProvider.get());
    injectAiInsights(instance, aiInsightsProvider.get());
    injectUpdater(instance, updaterProvider.get());
    injectSettingsRepo(instance, settingsRepoProvider.get());
    injectAdEval(instance, adEvalProvider.get());
  }

  public static MembersInjector<MainActivity> create(Provider<PlayerConnection> playerProvider,
      Provider<SyncEngine> syncProvider, Provider<TranscriptQueue> transcriptQueueProvider,
      Provider<AiInsights> aiInsightsProvider, Provider<AppUpdater> updaterProvider,
      Provider<SettingsRepository> settingsRepoProvider, Provider<AdEvalRun> adEvalProvider) {
    return new MainActivity_MembersInjector(playerProvider, syncProvider, transcriptQueueProvider, aiInsightsProvider, updaterProvider, settingsRepoProvider, adEvalProvider);
  }

  /**
   * Plain field assignment, so the activity's fields must not be private; a null argument is
   * stored as is, with no check.
   */
  public static void injectPlayer(MainActivity instance, PlayerConnection player) {
    instance.player = player;
  }

  public static void injectSync(MainActivity instance, SyncEngine sync) {
    instance.sync = sync;
  }

  public static void injectTranscriptQueue(MainActivity instance, TranscriptQueue transcriptQueue) {
    instance.transcriptQueue = transcriptQueue;
  }

  public static void injectAiInsights(MainActivity instance, AiInsights aiInsights) {
    instance.aiInsights = aiInsights;
  }

  public static void injectUpdater(MainActivity instance, AppUpdater updater) {
    instance.updater = updater;
  }

  public static void injectSettingsRepo(MainActivity instance, SettingsRepository settingsRepo) {
    instance.settingsRepo = settingsRepo;
  }

  public static void injectAdEval(MainActivity instance, AdEvalRun adEval) {
    instance.adEval = adEval;
  }
}
