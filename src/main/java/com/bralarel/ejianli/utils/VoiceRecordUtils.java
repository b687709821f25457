/*
 * Records microphone audio as AAC in an MPEG-4 file under FILE_PARENT_PATH, using one
 * MediaRecorder at a time. Calls go in this order: initvoiceRecord to pick the file, then
 * startRecord, optional pause and continue, then endRecord or stopRecordingAndConvertFile; both of
 * these stop and release the recorder. The saved flag lets the second of those two calls still
 * report whether the file was finished.
 */
package com.bralarel.ejianli.utils;

import android.media.MediaRecorder;

import java.io.File;

/**
 * 录音（MediaRecorder）：开始、暂停、继续、结束并保存
 */
public class VoiceRecordUtils {

	private MediaRecorder recorder;
	private File saveFile;
	private boolean recording;
	/** 当前文件已录完（停止成功），结束与保存可按任意顺序到来 */
	private boolean saved;

	/** 准备录音文件（保存在 FILE_PARENT_PATH 下） */
	public void initvoiceRecord(String fileName) {
		File dir = new File(UtilVar.FILE_PARENT_PATH);
		dir.mkdirs();
		saveFile = new File(dir, fileName);
		// saved is reset for each new file.
		saved = false;
	}

	public void startRecord() {
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setOutputFile(saveFile.getAbsolutePath());
			recorder.prepare();
			recorder.start();
			// recording is set only after start succeeds; on failure the recorder is released, and
			// pause, continue and stop then do nothing.
			recording = true;
		} catch (Exception e) {
			UtilLog.e("VoiceRecordUtils", e.toString());
			release();
		}
	}

	public void pauseRecord() {
		if (recorder != null && recording) {
			// MediaRecorder pause and resume need API level 24 or later.
			recorder.pause();
		}
	}

	public void continueRecord() {
		if (recorder != null && recording) {
			recorder.resume();
		}
	}

	/** 停止并保存；成功时文件路径由 getSaveAbsolutePath 得到 */
	public synchronized Boolean stopRecordingAndConvertFile() {
		if (recorder == null || !recording) {
			// If endRecord has already stopped the recorder, this returns its result instead of
			// stopping again.
			return saved;
		}
		try {
			recorder.stop();
			return saved = true;
		} catch (RuntimeException e) {
			UtilLog.e("VoiceRecordUtils", e.toString());
			// stop throws if no valid audio was captured, for example when called right after
			// start; saved then stays false.
			return false;
		} finally {
			// The recorder is released whether stop succeeded or not.
			release();
		}
	}

	/** 结束当前录音（录音框关闭时；已录的文件仍可由 stopRecordingAndConvertFile 取得） */
	public synchronized void endRecord() {
		if (recorder != null && recording) {
			try {
				recorder.stop();
				saved = true;
			} catch (RuntimeException e) {
				UtilLog.e("VoiceRecordUtils", e.toString());
			}
		}
		release();
	}

	public String getSaveAbsolutePath() {
		return saveFile == null ? null : saveFile.getAbsolutePath();
	}

	private void release() {
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		recording = false;
	}
}
