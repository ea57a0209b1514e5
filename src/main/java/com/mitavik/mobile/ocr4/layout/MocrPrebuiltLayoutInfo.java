package com.mitavik.mobile.ocr4.layout;

/**
 * Preliminary word layout that the engine reports before recognition finishes
 * (RecognitionCallback.onPrebuiltWordsInfoReady). Its content is the engine's own; callers only
 * receive it.
 */
public class MocrPrebuiltLayoutInfo {

	/**
	 * Package-private: built by the engine.
	 */
	MocrPrebuiltLayoutInfo() {
	}
}
