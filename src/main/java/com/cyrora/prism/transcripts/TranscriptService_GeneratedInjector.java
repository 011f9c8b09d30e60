/*
 * Declares the single call through which a component fills the injected fields of an existing
 * TranscriptService.
 */
package com.cyrora.prism.transcripts;

public interface TranscriptService_GeneratedInjector {
  void injectTranscriptService(TranscriptService transcriptService);
}
