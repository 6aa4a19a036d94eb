/*
 * Records camera frames and microphone audio into one MP4 file using hardware MediaCodec encoders
 * and a MediaMuxer. The caller sets size, frame rate and output path, then calls prepare, start,
 * pushVideoFrame repeatedly, and stop, in that order. Frames are copied into a small fixed pool
 * and queued in pendingFrames; VideoEncodeThread feeds them to the AVC encoder and starts
 * VideoDrainThread, which writes encoded output to the muxer. The muxer starts on the video
 * encoder's first format change, and only then is AudioEncodeThread started, which reads PCM,
 * encodes AAC and writes it to a track added during prepare.
 */
package im.xingzhe.record.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class MediaRecordEncoder {

    private static final String TAG = "b";
    /**
     * 默认true，debug
     */
    private static final boolean DEBUG = true;
    /**
     * Caps how many copied frames can be waiting or encoding at once; pushVideoFrame drops any
     * frame that arrives while all of them are in use.
     */
    private static final int FRAME_POOL_SIZE = 6;
    /**
     * Bits per second handed to the video encoder, so 2000000 is 2 Mbit/s.
     */
    private int videoBitrate = 2000000;//视频码率：2M

    private int frameRate;
    private static final int DEFAULT_VIDEO_BITRATE = 2000000;
    private int width;
    private int height;
    private static final String VIDEO_MIME_TYPE = "video/avc";
    /**
     * MediaFormat reads KEY_I_FRAME_INTERVAL in seconds, so a key frame is requested every 5
     * seconds.
     */
    private static final int I_FRAME_INTERVAL = 5;
    private int sampleRate = 44100;//mediacodec sample rate
    private int audioBitrate = 64000;
    private int channelConfig = AudioFormat.CHANNEL_IN_MONO;//单声道
    private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;//16 位 PCM
    private static final int DEFAULT_SAMPLE_RATE = 44100;
    private static final int DEFAULT_AUDIO_BITRATE = 64000;

    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";
    private  MediaCodec.BufferInfo audioBufferInfo;
    private  MediaCodec.BufferInfo videoBufferInfo;
    /**
     * 系统的音频采集资源
     */
    private AudioRecord audioRecord;
    private int minBufferSize;
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    /**
     * Set to -1 in prepareAudioEncoder and replaced by the track index the muxer returns once the
     * video encoder reports its output format.
     */
    private int videoTrackIndex;
    private int audioTrackIndex;
    private MediaMuxer muxer;
    /**
     * Becomes true once muxer.start has run; stop checks it, because stopping a muxer that never
     * started throws.
     */
    private boolean muxerStarted;
    /**
     * Reference point for every video timestamp, taken in start, so the first frames get
     * presentation times near zero.
     */
    private long startTimeNanos;
    /**
     * 存储音频采样数据
     */
    private byte[] audioBuffer;
    private ByteBuffer[] videoInputBuffers;
    /**
     * Shared between the caller's thread and VideoEncodeThread, guarded by its own monitor; a null
     * entry is the end-of-recording marker queued by stop.
     */
    private LinkedList<Frame> pendingFrames = new LinkedList<>();
    /**
     * Holds the frames not in use; frames move pool → pendingFrames → encoder → back to pool.
     */
    private ConcurrentLinkedQueue<Frame> framePool;
    private VideoEncodeThread videoThread;
    /**
     * 音频采集编码线程
     */
    private AudioEncodeThread audioThread;
    /**
     * 视频编码数据的 drain 线程
     */
    private VideoDrainThread videoDrainThread;
    /**
     * 系统手机音频采集的来源，默认 MediaRecorder.AudioSource.MIC
     */
    private int audioSource = MediaRecorder.AudioSource.MIC;
    private String outputPath;
    /**
     * 已送入编码器的视频帧数
     */
    private int videoFrameCount = 0;
    private long audioPresentationTimeUs = 0;
    private boolean recording = false;
    /**
     * Set when the encoder rejected semi-planar input, telling encodeVideoFrame to reorder the
     * chroma bytes.
     */
    private boolean useFallbackColorFormat = false;
    /**
     * Set by drainVideoEncoder when the end-of-stream buffer comes out, so VideoDrainThread knows
     * whether a final draining pass is still needed.
     */
    private boolean videoEndOfStream = false;

    /**
     * Reusable holder for one raw frame and the System.nanoTime at which it was pushed.
     */
    private class Frame {
        public byte[] data;
        public long timestampNs;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setAudioSource(int source) {
        this.audioSource = source;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    /**
     * Must run after setSize, setFrameRate and setOutputPath, because the encoders, muxer and
     * frame buffers are built from those values. The video encoder is prepared first because a
     * muxer failure inside prepareAudioEncoder also releases it.
     */
    public void prepare() {
        try {
            //准备编码器
            prepareVideoEncoder();
            prepareAudioEncoder();

            //准备帧缓冲池，每帧大小为 width*height*3/2
            framePool = new ConcurrentLinkedQueue<>();
            for (int i = 0; i < FRAME_POOL_SIZE; i++) {
                Frame frame = new Frame();
                // YUV 4:2:0 uses a full Y plane plus a quarter-size U and V, e.g. 1280×720 gives
                // 921600 + 460800 = 1382400 bytes.
                frame.data = new byte[width * height * 3 / 2];
                framePool.add(frame);
            }
        } catch (IOException e) {
            throw new RuntimeException("Encoder preparation failed", e);
        }
    }

    /**
     * Only the video thread is started here; the drain thread and audio thread are started later,
     * once frames and encoder output exist.
     */
    public void start() {
        recording = true;

        //启动录制线程
        videoDrainThread = null;//内部又会创建
        videoFrameCount = 0;
        videoEndOfStream = false;
        audioPresentationTimeUs = 0;

        startTimeNanos = System.nanoTime();//记录时间
        videoThread = new VideoEncodeThread();
        videoThread.start();
    }

    /**
     * Runs on the caller's thread. When the pool is empty the frame is silently dropped rather
     * than blocking the camera.
     */
    public void pushVideoFrame(byte[] data) {
        Frame frame = framePool.poll();
        if (frame == null) {
            return;
        }
        // Copies exactly one frame's worth of bytes, so data must be at least width*height*3/2
        // long. The caller may reuse its array once this returns.
        System.arraycopy(data, 0, frame.data, 0, frame.data.length);
        frame.timestampNs = System.nanoTime();
        synchronized (pendingFrames) {
            pendingFrames.add(frame);
            pendingFrames.notifyAll();
        }
    }

    /**
     * Clearing recording ends the audio loop and the drain loop's normal phase. The null marker
     * then tells VideoEncodeThread to queue end-of-stream behind the frames still pending.
     */
    public void stop() {
        recording = false;
        //发布 null 帧
        synchronized (pendingFrames) {
            pendingFrames.add(null);
            pendingFrames.notifyAll();
        }
        // Threads are joined before any codec is released so that no thread still uses an encoder
        // or the muxer that is about to be freed.
        try {
            if (audioThread != null) {
                audioThread.join();
            }
            if (videoThread != null) {
                videoThread.join();
            }
            if (videoDrainThread != null) {
                videoDrainThread.join();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Pool frames are dropped here, so prepare must run again before another recording.
        framePool.clear();
        audioThread = null;
        videoThread = null;
        if (audioRecord != null) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
        }
        if (audioEncoder != null) {
            audioEncoder.stop();
            audioEncoder.release();
            audioEncoder = null;
        }
        if (videoEncoder != null) {
            videoEncoder.stop();
            videoEncoder.release();
            videoEncoder = null;
        }
        if (muxer != null) {
            // Only a started muxer is stopped, because stop on a muxer that never got a track
            // started throws; release is called in both cases.
            if (muxerStarted) {
                muxer.stop();
            }
            muxer.release();
            muxer = null;
        }
    }


    /**
     * 准备视频编码器
     */
    private void prepareVideoEncoder() throws IOException {
        videoBufferInfo = new MediaCodec.BufferInfo();
        // 按照所需参数创建并配置视频格式。
        //MIME 视频格式， 宽和高
        MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME_TYPE, width, height);
        //颜色格式
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        //比特率
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoBitrate);
        //帧率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        //关键帧间隔
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);

        // If the first configure throws, the same format is retried with planar color; a failure
        // of that second configure is not caught here and leaves prepare.
        videoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME_TYPE);
        try {
            // If the codec rejects the semi-planar format, it is reconfigured as planar. The input
            // bytes are then converted to planar order in encodeVideoFrame.
            videoEncoder.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
        } catch (Exception e) {
            // 不支持 NV12 时退回 YUV420 Planar
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            videoEncoder.configure(format, null, null,
                    MediaCodec.CONFIGURE_FLAG_ENCODE);
            useFallbackColorFormat = true;
        }
        videoEncoder.start();
        // These buffers are indexed by the values that dequeueInputBuffer returns in
        // encodeVideoFrame.
        videoInputBuffers = videoEncoder.getInputBuffers();
    }

    private void prepareAudioEncoder() throws IOException {
        // The smallest size AudioRecord accepts for these settings; it is also the size of each
        // read in AudioEncodeThread.
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        audioBuffer = new byte[minBufferSize];
        // 指定音源（麦克风），采样率（输出的音频频率），音频通道（音频格式），采样位数，缓冲区大小
        audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, minBufferSize);
        audioRecord.startRecording();

        audioBufferInfo = new MediaCodec.BufferInfo();
        //MIME  音频格式  采样频率 声道数
        MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, sampleRate, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioBitrate);
        audioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
        audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        audioEncoder.start();

        try {
            // Creating the muxer opens outputPath; on failure every codec and recorder opened so
            // far is released before the error is rethrown.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException ioe) {
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            audioEncoder.stop();
            audioEncoder.release();
            audioEncoder = null;
            videoEncoder.stop();
            videoEncoder.release();
            videoEncoder = null;
            throw new RuntimeException("MediaMuxer creation failed", ioe);
        }
        // The video track is added only later, from drainVideoEncoder, so the muxer starts with
        // the audio track already in place.
        videoTrackIndex = -1;
        muxerStarted = false;
        MediaFormat newFormat = audioEncoder.getOutputFormat();
        // The encoder hands out its codec config only with its first output, after the muxer has
        // started, so the track takes it here: AAC LC, 44.1 kHz, one channel, as configured above.
        newFormat.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{0x12, 0x08}));
        // The audio track must exist before muxer.start, because MediaMuxer rejects new tracks
        // once started.
        audioTrackIndex = muxer.addTrack(newFormat);
    }

    /**
     * 将视频帧放入视频编码器
     *
     * @param frame
     */
    private void encodeVideoFrame(Frame frame) {
        final long s = System.currentTimeMillis();
        // 获取用于填充有效数据的空的视频输入 buffer 的 index
        int inputIndex = videoEncoder.dequeueInputBuffer(0);
        if (inputIndex >= 0) {
            ByteBuffer inputBuffer = videoInputBuffers[inputIndex];
            inputBuffer.clear();

            //放入新的数据
            if (useFallbackColorFormat) {
                // 平面格式：依次写入 Y、U、V
                int ySize = width * height;
                // Planar layout: the Y plane is copied as is, then the first loop gathers the
                // even-offset chroma bytes and the second the odd-offset ones. For width 4 and
                // height 2 that is Y 0–7, then bytes 8 and 10, then 9 and 11.
                inputBuffer.put(frame.data, 0, ySize);
                for (int i = ySize; i < frame.data.length; i += 2) {
                    inputBuffer.put(frame.data[i]);
                }
                for (int i = ySize + 1; i < frame.data.length; i += 2) {
                    inputBuffer.put(frame.data[i]);
                }
            } else {
                inputBuffer.put(frame.data);
            }
            //放入时间戳
            videoEncoder.queueInputBuffer(inputIndex, 0, frame.data.length,
                    (frame.timestampNs - startTimeNanos) / 1000/*微秒*/, 0/*flags*/);
            // The call above stamps the frame with its push time relative to start, in
            // microseconds, e.g. 33366667 ns becomes 33366 µs; the same byte count is written in
            // both color modes.
            videoFrameCount++;
        }
        final long e = System.currentTimeMillis();
        if (DEBUG)
            Log.v(TAG, "encodeVideo video frame cost " + (e - s));
    }

    /**
     * 启动视频 drain 线程（将当前可获得的编码数据输出到 MediaMuxer 中，并释放 output buffer）
     */
    private void startVideoDrainThread() {
        // Started once, on the first encoded frame; start resets the field so a new recording
        // creates a fresh thread.
        if (videoDrainThread == null) {
            videoDrainThread = new VideoDrainThread();
            videoDrainThread.start();
        }
    }


    /**
     * With end false it writes whatever output is ready and returns on the first timeout. With end
     * true it keeps polling until the end-of-stream buffer appears.
     */
    private void drainVideoEncoder(boolean end) {
        if (DEBUG) Log.d(TAG, "drainVideoEncoder(" + end + ")");
        //终止录制
        if (end) {
            // The end-of-stream marker is queued as an input buffer by VideoEncodeThread.
            if (DEBUG) Log.d(TAG, "awaiting EOS from encoder");
        }

        ByteBuffer[] encoderOutputBuffers = videoEncoder.getOutputBuffers();
        while (true) {
            // The 10 ms timeout bounds each poll, so the loop in VideoDrainThread checks recording
            // at least that often.
            int encoderStatus = videoEncoder.dequeueOutputBuffer(videoBufferInfo, 10000/*microseconds*/);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!end) {
                    break;      // out of while
                } else {
                    if (DEBUG) Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = videoEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {// should happen before receiving buffers, and should only happen once
                MediaFormat newFormat = videoEncoder.getOutputFormat();
                if (DEBUG) Log.d(TAG, "encoder output format changed: " + newFormat);
                // The track format includes the codec config that the encoder sends in this event,
                // which is why config buffers are skipped later.
                videoTrackIndex = muxer.addTrack(newFormat);
                // now that we have the Magic Goodies, start the muxer
                if (!muxerStarted) {
                    muxer.start();
                    startAudioThread();
                }
                muxerStarted = true;
            } else if (encoderStatus < 0) {
                // let's ignore it
                if (DEBUG)
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                //一般不为空
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                // BUFFER_FLAG_CODEC_CONFIG 是 codec-specific data 而不是真实的编码后的媒体数据，如果要将这份数据放到 MediaMuxer 中
                // 需要调用 MediaFormat.setByteBuffer() 指定为 csd-0 或 csd-1，所以直接忽略
                if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    if (DEBUG)
                        Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // Zeroing size makes the write below skip this buffer while it is still
                    // released back to the encoder.
                    videoBufferInfo.size = 0;
                }

                if (videoBufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo (not needed?)
                    encodedData.position(videoBufferInfo.offset);
                    // Narrows the buffer to the encoded bytes, e.g. offset 0 and size 5120 gives
                    // position 0 and limit 5120.
                    encodedData.limit(videoBufferInfo.offset + videoBufferInfo.size);

                    muxer.writeSampleData(videoTrackIndex, encodedData, videoBufferInfo);
                    if (DEBUG) Log.d(TAG, "sent " + videoBufferInfo.size + " bytes to muxer");
                }

                // Each output buffer must be returned, or the encoder runs out of output slots and
                // stalls.
                videoEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((videoBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    // Checked after releasing the buffer, so the final buffer is also returned
                    // before the loop exits.
                    videoEndOfStream = true;
                    if (!end) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    } else {
                        if (DEBUG) Log.d(TAG, "end of stream reached");
                    }
                    break;      // out of while
                }
            }
        }
    }

    /**
     * 启动采音线程（encode in while(recording) loop）
     */
    private void startAudioThread() {
        // Called from drainVideoEncoder when the muxer starts; the null check keeps a second
        // format event from starting another audio thread.
        if (audioThread == null) {
            audioThread = new AudioEncodeThread();
            audioThread.start();
        }
    }

    /**
     * 将音频编码后的数据输出到 muxer 中
     *
     * @param endOfStream
     */
    private void drainAudioEncoder(boolean endOfStream) {
        // Same loop shape as drainVideoEncoder but for the AAC encoder. With endOfStream true it
        // first signals end of input and then waits for the end-of-stream output.
        if (DEBUG) Log.d(TAG, "drainVideoEncoder(" + endOfStream + ")");

        if (endOfStream) {
            if (DEBUG) Log.d(TAG, "sending EOS to encoder");
            audioEncoder.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = audioEncoder.getOutputBuffers();
        while (true) {
            // Waits up to 10 ms per poll; without end of stream a timeout returns control to
            // AudioEncodeThread so it can read more PCM.
            int encoderStatus = audioEncoder.dequeueOutputBuffer(audioBufferInfo, 10000);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    if (DEBUG) Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = audioEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {// should happen before receiving buffers, and should only happen once

                // The audio track was added in prepareAudioEncoder, so no track is added here;
                // this status only marks the muxer as started.
                muxerStarted = true;

            } else if (encoderStatus < 0) {
                // let's ignore it
                if (DEBUG)
                    Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                // BUFFER_FLAG_CODEC_CONFIG 是 codec-specific data 而不是真实的编码后的媒体数据，如果要将这份数据放到 MediaMuxer 中
                // 需要调用 MediaFormat.setByteBuffer() 指定为 csd-0 或 csd-1，所以直接忽略
                if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data went to the muxer with the track's format in
                    // prepareAudioEncoder.  Ignore it.
                    if (DEBUG)
                        Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // Skipped because the track format already carries csd-0 from
                    // prepareAudioEncoder.
                    audioBufferInfo.size = 0;
                }

                if (audioBufferInfo.size != 0) {
                    if (!muxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo (not needed?)
                    encodedData.position(audioBufferInfo.offset);
                    encodedData.limit(audioBufferInfo.offset + audioBufferInfo.size);

                    // Keeps the encoder's own timestamp, derived from the input times queued by
                    // AudioEncodeThread.

                    muxer.writeSampleData(audioTrackIndex, encodedData, audioBufferInfo);
                    if (DEBUG) Log.d(TAG, "sent " + audioBufferInfo.size + " bytes audio to muxer");

                }

                // Like the video path, every dequeued output buffer is returned whether or not it
                // was written.
                audioEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    } else {
                        if (DEBUG) Log.d(TAG, "end of stream reached");
                    }
                    break;      // out of while
                }
            }
        }
    }

    /**
     * 从待编码队列中移除持有该数据的帧
     *
     * @param data
     */
    private void removePendingFrame(byte[] data) {
        // Matches frames by the identity of their data array and removes only the first match. The
        // loop breaks right after removal because continuing after changing the list outside the
        // iterator would throw ConcurrentModificationException.
        synchronized (pendingFrames) {
            Iterator<Frame> iterator = pendingFrames.iterator();
            while (iterator.hasNext()) {
                Frame frame = iterator.next();
                if (frame.data.equals(data)) {
                    pendingFrames.remove(frame);
                    break;
                }
            }
        }
    }

    /**
     * Consumes pendingFrames in order until it sees the null end marker, then queues end-of-stream
     * into the video encoder and exits.
     */
    private class VideoEncodeThread extends Thread {

        @Override
        public void run() {
            while (true) {
                Frame frame;
                synchronized (pendingFrames) {
                    if (pendingFrames.isEmpty()) {
                        try {
                            // Waits once, released by notifyAll from pushVideoFrame or stop. A
                            // null polled afterwards is handled as the end marker.
                            pendingFrames.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // The lock is released before encoding, so pushVideoFrame is not blocked while
                    // the encoder runs.
                    frame = pendingFrames.poll();
                }
                //立刻终止
                if (frame == null) {
                    // Queues the end-of-stream marker behind the frames already encoded.
                    int inputIndex = videoEncoder.dequeueInputBuffer(-1);
                    // The empty end-of-stream buffer follows every frame already queued, so the
                    // encoder flushes them all before signalling the end.
                    if (inputIndex >= 0) {
                        videoEncoder.queueInputBuffer(inputIndex, 0, 0,
                                (System.nanoTime() - startTimeNanos) / 1000, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                    break;
                }
                // The frame is returned to the pool only after encodeVideoFrame has copied its
                // bytes into the codec's input buffer, so a later push can reuse the array.
                encodeVideoFrame(frame);
                startVideoDrainThread();//启动视频 drain 线程，并将可用的数据放入到 MediaMuxer 中
                framePool.add(frame);

            }
        }
    }


    private class VideoDrainThread extends Thread {
        @Override
        public void run() {
            // Loops while recording; after stop clears it, output still pending is drained up to
            // the end-of-stream marker.
            while (recording) {
                drainVideoEncoder(false);
            }
            // Skipped when the end-of-stream buffer was already drained during the normal loop,
            // which would otherwise leave the final pass polling for output that never comes.
            if (!videoEndOfStream) {
                drainVideoEncoder(true);
            }
        }
    }

    /**
     * Reads PCM while recording, queues it into the AAC encoder with a timestamp built from the
     * byte count, and drains after each buffer.
     */
    private class AudioEncodeThread extends Thread {
        @Override
        public void run() {
            while (recording) {
                long start = System.currentTimeMillis();
                // audioRecord 从硬件读取数据，一直读取到满，再进入 while
                int readSize = audioRecord.read(audioBuffer, 0, audioBuffer.length);
                // Reads that return zero or an error code are skipped and the loop tries again.
                if (readSize > 0) {
                    ByteBuffer[] inputBuffers = audioEncoder.getInputBuffers();
                    // Blocks until an input buffer frees, so the audio loop is paced by the
                    // encoder as well as by AudioRecord.
                    int inputBufferIndex = audioEncoder.dequeueInputBuffer(-1);//阻塞等待，直到有可用的 input buffer
                    if (inputBufferIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                        // The timestamp is advanced by the duration of this read before queueing:
                        // 3528 bytes is 1764 samples, and 1764 / 44100 s is 40000 µs.
                        inputBuffer.clear();
                        // 放入新的数据，末尾添加上 readSize 个新的 byte
                        inputBuffer.put(audioBuffer, 0, readSize);
                        // 按读取的字节数累加时间戳（微秒）
                        audioPresentationTimeUs += ((double) readSize / sampleRate / 2/*每个采样 2 字节*/) * 1000 * 1000;
                        //EOS 参数一直为 false
                        audioEncoder.queueInputBuffer(inputBufferIndex, 0, readSize, audioPresentationTimeUs, 0);

                        //drain audio encoder
                        drainAudioEncoder(false);
                    }
                }
                final long end = System.currentTimeMillis();
                if (DEBUG)
                    Log.v(TAG, "encodeVideo audio frame cost " + (end - start));
            }
        }
    }


    // nv21 to nv12
    public static byte[] swapChromaPairs(byte[] data, int width, int height) {
        // Swaps each interleaved chroma pair in place, turning NV21 order into NV12. There are
        // width*height/4 pairs, e.g. 4×2 gives Y bytes 0–7 and pairs at 8–9 and 10–11.
        int off = width * height;
        byte v;
        for (int i = 0; i < off / 4; i++) {
            v = data[off + i * 2];
            data[off + i * 2] = data[off + i * 2 + 1];
            data[off + i * 2 + 1] = v;
        }
        return data;
    }


}
