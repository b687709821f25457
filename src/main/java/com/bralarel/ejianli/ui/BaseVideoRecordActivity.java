/*
 * Records an MP4 video from the camera with sound and hands the file path back to the calling
 * screen. A click on the start button runs start(), which opens the camera, sets up a
 * MediaRecorder that previews on the SurfaceView and writes to a new file, and then the timer is
 * started. A click on stop runs stop(), which ends the recording, frees the recorder and camera,
 * sets the result and closes the screen. The surface callbacks keep mSurfaceHolder current for
 * start(), a non-null mRecorder marks a recording in progress, and releaseMedia() frees whatever
 * is still held when the screen is destroyed.
 */
package com.bralarel.ejianli.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;

import com.bralarel.R;
import com.bralarel.ejianli.utils.StringUtil;
import com.bralarel.ejianli.utils.Util;

import java.io.File;
import java.io.IOException;

public class BaseVideoRecordActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback {
    private Button mStart_bt;
    private Button mStop_bt;
    private static final String TAG = "medaiRecord";
    private MediaRecorder mRecorder = null;//定义mMediaRecorder对象
    private SurfaceView mSurfaceview = null;//定义SurfaceView对象
    private SurfaceHolder mSurfaceHolder = null;//定义SurfaceHolder对象
    private Camera mCamera;
    private Chronometer chronometer;//计时器
    /**
     * Set by start() for each recording and read by stop(), which returns it as the "filePath"
     * result extra or deletes the file when nothing was recorded.
     */
    private String filePath;//保存路径
    /**
     * File name prefix taken from the "prefix" extra; it is "2_" when the extra is absent or
     * empty.
     */
    private String prefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setViewTitleAndLoad(R.layout.base_vidio_record);
        setBaseTitle(getString(R.string.video));
        prefix = getIntent().getStringExtra("prefix");
        if (StringUtil.isNullOrEmpty(prefix)) {
            prefix = "2_";
        }
        mStart_bt = (Button) findViewById(R.id.start_bt);
        mStop_bt = (Button) findViewById(R.id.stop_bt);
        chronometer = (Chronometer) findViewById(R.id.chronometer);
        chronometer.setVisibility(View.GONE);
        mStart_bt.setOnClickListener(this);
        mStop_bt.setOnClickListener(this);
        mSurfaceview = (SurfaceView) findViewById(R.id.surfaceView1);
        SurfaceHolder holder = mSurfaceview.getHolder();
        holder.addCallback(this);
        // Older platform versions need push buffers for a surface that shows a camera preview;
        // newer ones ignore this setting.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.start_bt:
                start();
                // start() leaves mRecorder null when prepare() failed, so the timer is shown and
                // reset only when a recording began; a second tap while recording returns early
                // from start() and restarts the timer from zero.
                if (mRecorder == null) {
                    break;
                }
                chronometer.setVisibility(View.VISIBLE);
                chronometer.setBase(SystemClock.elapsedRealtime());//计时器清零
                chronometer.start();
                break;
            case R.id.stop_bt:
                // The timer is stopped even when nothing is recording; stop() does nothing while
                // mRecorder is null.
                chronometer.stop();
                stop();
                break;
            default:
                break;
        }
    }

    /**
     * 停止录像
     */
    private void stop() {
        if (mRecorder != null) {
            boolean recorded = true;
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // No data was recorded (stop right after start): the file is not a valid video.
                Log.e(TAG, "stop failed", e);
                recorded = false;
                new File(filePath).delete();
            }
            // Runs whether or not stop() succeeded, so the recorder and camera are freed before
            // the screen closes.
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            // Only a successful stop sets RESULT_OK with the path; after a failed stop the screen
            // finishes without setting a result, which the caller sees as cancelled.
            if (recorded) {
                Intent intent = new Intent();
                intent.putExtra("filePath", filePath);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * 开始录制
     */
    @SuppressLint("NewApi")
    private void start() {
        // Guards against a second start while a recorder exists, which would open the camera
        // again.
        if (mRecorder != null) {
            Log.e(TAG, "starting");
            return;
        }
        mRecorder = new MediaRecorder();
        mCamera = Camera.open();//打开相机
        Camera.Parameters params = mCamera.getParameters();
        mCamera.setDisplayOrientation(90);//竖排
        mCamera.setParameters(params);
        mCamera.stopPreview();
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder can take it
        // over.
        mCamera.unlock();
        mRecorder.setCamera(mCamera);//设置MediaRecorder播放的相机
        // MediaRecorder needs this order: sources, then output format, then encoders and video
        // settings, then output file, then prepare().
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置媒体源
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mRecorder.setVideoSize(1280, 720);
        mRecorder.setVideoFrameRate(30);
        // 4096 * 1000 gives 4,096,000 bits per second for 1280x720 video at 30 frames per second.
        mRecorder.setVideoEncodingBitRate(4096 * 1000);
        // mSurfaceHolder is set by the surface callbacks, so start() relies on the surface having
        // been created before the start click.
        mRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());//设置SurfaceView对象,在SurfaceView上预览
        File parentFile = new File(Environment.getExternalStorageDirectory().
                getAbsolutePath() + "/dhyt" + "/" + "vidio");
        Util.mkDirs(parentFile.getAbsolutePath());

        // With prefix "2_" and a clock reading of 12345 ms the file becomes <external
        // storage>/dhyt/vidio/2_12345.mp4, so two names only collide if both recordings start in
        // the same millisecond.
        filePath = Environment.getExternalStorageDirectory().
                getAbsolutePath() + "/dhyt" + "/" + "vidio" + "/" + prefix + System.currentTimeMillis() + ".mp4";//设置输出路径

        mRecorder.setOutputFile(filePath);

        // On either failure releaseMedia() frees the recorder and camera and nulls mRecorder,
        // which onClick checks to skip the timer.
        try {
            mRecorder.prepare();//准备视频
        } catch (IllegalStateException e) {
            e.printStackTrace();
            releaseMedia();
            return;
        } catch (IOException e) {
            e.printStackTrace();
            releaseMedia();
            return;
        }
        mRecorder.start();//开始录制视频
    }

    @Override
    protected void onDestroy() {
        // Frees a recorder or camera that is still held when the screen closes without a stop
        // click.
        releaseMedia();
        super.onDestroy();
    }

    private void releaseMedia() {
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceview = null;
        mSurfaceHolder = null;
    }
}
