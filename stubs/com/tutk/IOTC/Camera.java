// Stand-in for the camera SDK (com.tutk.IOTC), which no registry serves. A Camera is the phone's
// side of one P2P session: it finds the camera by UID among the stand-in cameras
// (standin.camera.Cameras), signs in to its channel and carries requests and replies. Every call
// is queued and runs in order on the camera's own thread, and the listeners are called on it.
package com.tutk.IOTC;

import android.graphics.Bitmap;

import standin.camera.Cameras;
import standin.camera.StandInCamera;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class Camera {
    public static final int DEFAULT_AV_CHANNEL = 0;

    public static final int CONNECTION_STATE_CONNECTING = 1;
    public static final int CONNECTION_STATE_CONNECTED = 2;
    public static final int CONNECTION_STATE_DISCONNECTED = 3;
    public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
    public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
    public static final int CONNECTION_STATE_TIMEOUT = 6;
    public static final int CONNECTION_STATE_CONNECT_FAILED = 8;

    private static volatile boolean initialized;

    private final List<IRegisterIOTCListener> mIOTCListeners =
            new CopyOnWriteArrayList<IRegisterIOTCListener>();
    private final LinkedBlockingQueue<Runnable> mQueue = new LinkedBlockingQueue<Runnable>();
    private Thread mWorker;
    private volatile StandInCamera mDevice;
    private volatile boolean mChannelConnected;
    private volatile int mSessionMode = -1;

    /**
     * Only sets a flag that connect checks later. Unlike the camera SDK, whose init sets up its
     * network modules, this stub loads and starts nothing.
     */
    public static void init() {
        initialized = true;
    }

    public static void uninit() {
        initialized = false;
    }

    // the stand-in cameras on the phone's network
    public static st_LanSearchInfo[] SearchLAN() {
        // Reads the in-process list of cameras kept by Cameras. The SDK instead sends a search
        // over the local network.
        List<StandInCamera> found = Cameras.onLan();
        st_LanSearchInfo[] result = new st_LanSearchInfo[found.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = new st_LanSearchInfo(found.get(i).uid, found.get(i).ip, found.get(i).port);
        return result;
    }

    public boolean registerIOTCListener(IRegisterIOTCListener listener) {
        if (mIOTCListeners.contains(listener))
            return false;
        return mIOTCListeners.add(listener);
    }

    public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
        return mIOTCListeners.remove(listener);
    }

    public void connect(final String uid) {
        post(new Runnable() {
            public void run() {
                if (mDevice != null)
                    return;
                fireSessionInfo(CONNECTION_STATE_CONNECTING);
                // The UID is looked up in the in-process list, so no P2P, relay or LAN connection
                // is opened as the SDK would. A camera that attach refuses is reported as a
                // timeout.
                StandInCamera device = Cameras.find(uid);
                if (!initialized) {
                    fireSessionInfo(CONNECTION_STATE_CONNECT_FAILED);
                } else if (device == null) {
                    fireSessionInfo(CONNECTION_STATE_UNKNOWN_DEVICE);
                } else if (!device.attach(Camera.this)) {
                    fireSessionInfo(CONNECTION_STATE_TIMEOUT);
                } else {
                    mDevice = device;
                    mSessionMode = device.mode;
                    fireSessionInfo(CONNECTION_STATE_CONNECTED);
                }
            }
        });
    }

    public void disconnect() {
        post(new Runnable() {
            public void run() {
                StandInCamera device = mDevice;
                closeSession();
                if (device != null)
                    device.detach(Camera.this);
            }
        });
    }

    public void start(final int avChannel, final String viewAccount, final String viewPassword) {
        post(new Runnable() {
            public void run() {
                StandInCamera device = mDevice;
                if (device == null || mChannelConnected)
                    return;
                if (!device.checkViewPassword(viewAccount, viewPassword)) {
                    fireChannelInfo(avChannel, CONNECTION_STATE_WRONG_PASSWORD);
                    return;
                }
                mChannelConnected = true;
                fireChannelInfo(avChannel, CONNECTION_STATE_CONNECTED);
            }
        });
    }

    /**
     * This stub keeps one channel flag for the whole session, so avChannel is ignored here and in
     * isChannelConnected. The SDK tracks each channel on its own.
     */
    public void stop(int avChannel) {
        post(new Runnable() {
            public void run() {
                mChannelConnected = false;
            }
        });
    }

    // dropped unless channel 0 is up when the request's turn comes
    public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
        post(new Runnable() {
            public void run() {
                StandInCamera device = mDevice;
                if (device != null && mChannelConnected)
                    device.request(Camera.this, avChannel, type, data);
            }
        });
    }

    // the camera pushes its pictures to the listeners while video is shown
    public void startShow(final int avChannel) {
        post(new Runnable() {
            public void run() {
                StandInCamera device = mDevice;
                if (device != null && mChannelConnected)
                    device.startVideo(Camera.this, avChannel);
            }
        });
    }

    public void stopShow(final int avChannel) {
        post(new Runnable() {
            public void run() {
                StandInCamera device = mDevice;
                if (device != null)
                    device.stopVideo(Camera.this);
            }
        });
    }

    public void startListening(int avChannel) {
        audio(StandInCamera.AUDIO_LISTEN);
    }

    public void stopListening(int avChannel) {
        audio(StandInCamera.AUDIO_OFF);
    }

    public void startSpeaking(int avChannel) {
        audio(StandInCamera.AUDIO_TALK);
    }

    public void stopSpeaking(int avChannel) {
        audio(StandInCamera.AUDIO_OFF);
    }

    private void audio(final int mode) {
        post(new Runnable() {
            public void run() {
                StandInCamera device = mDevice;
                if (device != null && mChannelConnected)
                    device.setAudio(Camera.this, mode);
            }
        });
    }

    public boolean isSessionConnected() {
        return mDevice != null;
    }

    public boolean isChannelConnected(int avChannel) {
        return mDevice != null && mChannelConnected;
    }

    // 0 P2P, 1 relay, 2 LAN; -1 without a session
    public int getSessionMode() {
        return mSessionMode;
    }

    public boolean getSDCardFormatSupported(int avChannel) {
        StandInCamera device = mDevice;
        return device != null && device.sdFormatSupported;
    }

    /** Called by the stand-in camera: a reply or an event for this session. */
    public void deliverIOCtrl(final int avChannel, final int type, final byte[] data) {
        post(new Runnable() {
            public void run() {
                for (IRegisterIOTCListener listener : mIOTCListeners)
                    listener.receiveIOCtrlData(Camera.this, avChannel, type, data);
            }
        });
    }

    /** Called by the stand-in camera: a picture of its video. */
    public void deliverFrame(final int avChannel, final Bitmap frame, final int index) {
        post(new Runnable() {
            public void run() {
                for (IRegisterIOTCListener listener : mIOTCListeners)
                    listener.receiveFrameData(Camera.this, avChannel, frame, index);
            }
        });
    }

    /** Called by the stand-in camera when it drops the session, as on a reboot. */
    public void deliverDisconnected() {
        post(new Runnable() {
            public void run() {
                closeSession();
                fireSessionInfo(CONNECTION_STATE_DISCONNECTED);
            }
        });
    }

    private void closeSession() {
        mDevice = null;
        mChannelConnected = false;
        mSessionMode = -1;
    }

    private void fireSessionInfo(int code) {
        for (IRegisterIOTCListener listener : mIOTCListeners)
            listener.receiveSessionInfo(this, code);
    }

    private void fireChannelInfo(int avChannel, int code) {
        for (IRegisterIOTCListener listener : mIOTCListeners)
            listener.receiveChannelInfo(this, avChannel, code);
    }

    protected synchronized void post(Runnable task) {
        mQueue.add(task);
        if (mWorker == null) {
            mWorker = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            mQueue.take().run();
                        } catch (InterruptedException e) {
                            return;
                        } catch (RuntimeException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "Camera");
            mWorker.setDaemon(true);
            mWorker.start();
        }
    }
}
