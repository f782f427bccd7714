/*
 * Stand-in for libVLC's MediaPlayer (org.videolan.libvlc), whose native engine cannot load on the
 * JVM. Not the real library and decodes nothing. It fetches the media's location (http(s) through
 * the JVM's proxy settings, or file:), reports an error when that fails, and otherwise "plays" it:
 * the length is the sum of an HLS playlist's segments (0, as for live, when it has no end or is not
 * a playlist), the audio and subtitle tracks are the playlist's EXT-X-MEDIA renditions, and the
 * time runs on the main looper's clock at the chosen rate. Events reach the listener on the main
 * looper, as libVLC delivers them.
 */
package org.videolan.libvlc;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.videolan.libvlc.interfaces.IMedia;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.DisplayManager;
import org.videolan.libvlc.util.VLCVideoLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MediaPlayer {
    public static class Event {
        public static final int MediaChanged = 0x100;
        public static final int Opening = 0x102;
        public static final int Buffering = 0x103;
        public static final int Playing = 0x104;
        public static final int Paused = 0x105;
        public static final int Stopped = 0x106;
        public static final int EndReached = 0x109;
        public static final int EncounteredError = 0x10a;
        public static final int TimeChanged = 0x10b;
        public static final int LengthChanged = 0x111;
        public static final int Vout = 0x112;
        public static final int ESAdded = 0x114;

        public final int type;
        private final long longArg;
        private final float floatArg;

        Event(int type, long longArg, float floatArg) {
            this.type = type;
            this.longArg = longArg;
            this.floatArg = floatArg;
        }

        public long getTimeChanged() {
            return longArg;
        }

        public long getLengthChanged() {
            return longArg;
        }

        public float getBuffering() {
            return floatArg;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    public enum ScaleType {
        SURFACE_BEST_FIT, SURFACE_FIT_SCREEN, SURFACE_FILL, SURFACE_16_9, SURFACE_4_3, SURFACE_ORIGINAL
    }

    private enum State { IDLE, OPENING, PLAYING, PAUSED, STOPPED, ENDED, ERROR }

    private static final long TICK_MS = 250L;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Vout vout = new Vout();
    private volatile EventListener listener;
    private IMedia media;
    private State state = State.IDLE;
    /** Bumped by every change of media or stop, so late probe results and ticks are dropped. */
    private int generation;
    private long time;
    private long length;
    private long lastTickAt;
    private float rate = 1f;
    private int volume = 100;
    private boolean videoTrackEnabled = true;
    private ScaleType videoScale = ScaleType.SURFACE_BEST_FIT;
    private String aspectRatio;
    private final List<TrackDescription> audioTracks = new ArrayList<>();
    private final List<TrackDescription> spuTracks = new ArrayList<>();
    private int audioTrack = -1;
    private int spuTrack = -1;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void attachViews(VLCVideoLayout layout, DisplayManager displayManager, boolean subtitles, boolean textureView) {
        vout.attached = true;
        for (IVLCVout.Callback callback : vout.callbacks) {
            main.post(() -> callback.onSurfacesCreated(vout));
        }
    }

    public void detachViews() {
        vout.attached = false;
        for (IVLCVout.Callback callback : vout.callbacks) {
            main.post(() -> callback.onSurfacesDestroyed(vout));
        }
    }

    public void setMedia(IMedia media) {
        generation++;
        this.media = media;
        state = State.IDLE;
        time = 0L;
        length = 0L;
        audioTracks.clear();
        spuTracks.clear();
        audioTrack = -1;
        spuTrack = -1;
        fire(Event.MediaChanged, 0L, 0f);
    }

    public IMedia getMedia() {
        return media;
    }

    public void play() {
        if (media == null || state == State.PLAYING || state == State.OPENING) return;
        if (state == State.PAUSED) {
            state = State.PLAYING;
            fire(Event.Playing, 0L, 0f);
            startTicking();
            return;
        }
        final int opened = ++generation;
        state = State.OPENING;
        time = 0L;
        fire(Event.Opening, 0L, 0f);
        final Uri uri = media.getUri();
        Thread probe = new Thread(() -> {
            final Probe result = Probe.of(uri);
            main.post(() -> opened(opened, result));
        }, "vlc-standin-open");
        probe.setDaemon(true);
        probe.start();
    }

    private void opened(int opened, Probe result) {
        if (opened != generation) return;
        if (result == null) {
            state = State.ERROR;
            fire(Event.EncounteredError, 0L, 0f);
            return;
        }
        length = result.lengthMs;
        audioTracks.clear();
        spuTracks.clear();
        int id = 1;
        audioTracks.add(new TrackDescription(-1, "Disable"));
        for (String name : result.audio) audioTracks.add(new TrackDescription(id++, name));
        spuTracks.add(new TrackDescription(-1, "Disable"));
        for (String name : result.subtitles) spuTracks.add(new TrackDescription(id++, name));
        audioTrack = audioTracks.size() > 1 ? audioTracks.get(1).id : -1;
        spuTrack = -1;
        state = State.PLAYING;
        fire(Event.Buffering, 0L, 100f);
        fire(Event.Playing, 0L, 0f);
        if (length > 0) fire(Event.LengthChanged, length, 0f);
        fire(Event.Vout, 1L, 0f);
        fire(Event.ESAdded, 0L, 0f);
        startTicking();
    }

    private void startTicking() {
        lastTickAt = SystemClock.uptimeMillis();
        final int ticking = generation;
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ticking != generation || state != State.PLAYING) return;
                advance();
                fire(Event.TimeChanged, time, 0f);
                if (length > 0 && time >= length) {
                    state = State.ENDED;
                    fire(Event.EndReached, 0L, 0f);
                    return;
                }
                main.postDelayed(this, TICK_MS);
            }
        }, TICK_MS);
    }

    /** Moves the time on by the clock since the last look, at the current rate. */
    private void advance() {
        long now = SystemClock.uptimeMillis();
        if (state == State.PLAYING) {
            time += (long) ((now - lastTickAt) * rate);
            if (length > 0 && time > length) time = length;
        }
        lastTickAt = now;
    }

    public void pause() {
        if (state != State.PLAYING) return;
        advance();
        state = State.PAUSED;
        generation++;
        fire(Event.Paused, 0L, 0f);
    }

    public void stop() {
        if (state == State.IDLE || state == State.STOPPED) return;
        generation++;
        state = State.STOPPED;
        time = 0L;
        fire(Event.Stopped, 0L, 0f);
    }

    public void release() {
        generation++;
        listener = null;
        state = State.STOPPED;
    }

    public boolean isPlaying() {
        return state == State.PLAYING;
    }

    public long getTime() {
        advance();
        return time;
    }

    public void setTime(long time) {
        if (state != State.PLAYING && state != State.PAUSED) return;
        advance();
        this.time = Math.max(0L, length > 0 ? Math.min(time, length) : time);
        fire(Event.TimeChanged, this.time, 0f);
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        advance();
        this.rate = rate;
    }

    public int setVolume(int volume) {
        this.volume = volume;
        return 0;
    }

    public void setVideoTrackEnabled(boolean enabled) {
        videoTrackEnabled = enabled;
    }

    public TrackDescription[] getAudioTracks() {
        return audioTracks.isEmpty() ? null : audioTracks.toArray(new TrackDescription[0]);
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public boolean setAudioTrack(int id) {
        if (!hasTrack(audioTracks, id)) return false;
        audioTrack = id;
        return true;
    }

    public TrackDescription[] getSpuTracks() {
        return spuTracks.isEmpty() ? null : spuTracks.toArray(new TrackDescription[0]);
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public boolean setSpuTrack(int id) {
        if (id != -1 && !hasTrack(spuTracks, id)) return false;
        spuTrack = id;
        return true;
    }

    public ScaleType getVideoScale() {
        return videoScale;
    }

    public void setVideoScale(ScaleType type) {
        videoScale = type;
    }

    public String getAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(String aspect) {
        aspectRatio = aspect;
    }

    private static boolean hasTrack(List<TrackDescription> tracks, int id) {
        for (TrackDescription t : tracks) if (t.id == id) return true;
        return false;
    }

    private void fire(int type, long longArg, float floatArg) {
        final Event event = new Event(type, longArg, floatArg);
        main.post(() -> {
            EventListener l = listener;
            if (l != null) l.onEvent(event);
        });
    }

    private final class Vout implements IVLCVout {
        final List<Callback> callbacks = new CopyOnWriteArrayList<>();
        volatile boolean attached;

        @Override
        public boolean areViewsAttached() {
            return attached;
        }

        @Override
        public void setWindowSize(int width, int height) {
        }

        @Override
        public void addCallback(Callback callback) {
            callbacks.add(callback);
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }
    }

    /** What fetching a media's location found: its length and its renditions. */
    private static final class Probe {
        private static final Pattern EXTINF = Pattern.compile("#EXTINF:([0-9.]+)");
        private static final Pattern MEDIA = Pattern.compile("#EXT-X-MEDIA:.*TYPE=(AUDIO|SUBTITLES).*");
        private static final Pattern NAME = Pattern.compile("NAME=\"([^\"]*)\"");

        long lengthMs;
        final List<String> audio = new ArrayList<>();
        final List<String> subtitles = new ArrayList<>();

        /** Null when the location can't be fetched. */
        static Probe of(Uri uri) {
            try {
                String text = fetch(uri.toString());
                Probe probe = new Probe();
                if (text.startsWith("#EXTM3U")) {
                    for (String line : text.split("\r?\n")) {
                        Matcher m = MEDIA.matcher(line);
                        if (!m.matches()) continue;
                        Matcher n = NAME.matcher(line);
                        String name = n.find() ? n.group(1) : "Track";
                        (m.group(1).equals("AUDIO") ? probe.audio : probe.subtitles).add(name);
                    }
                    String variant = firstVariant(text);
                    if (variant != null) text = fetch(new URL(new URL(uri.toString()), variant).toString());
                    if (text.contains("#EXT-X-ENDLIST")) {
                        Matcher m = EXTINF.matcher(text);
                        double seconds = 0;
                        while (m.find()) seconds += Double.parseDouble(m.group(1));
                        probe.lengthMs = (long) (seconds * 1000);
                    }
                }
                if (probe.audio.isEmpty()) probe.audio.add("Track 1");
                return probe;
            } catch (Exception e) {
                return null;
            }
        }

        private static String firstVariant(String playlist) {
            String[] lines = playlist.split("\r?\n");
            for (int i = 0; i < lines.length - 1; i++) {
                if (lines[i].startsWith("#EXT-X-STREAM-INF")) return lines[i + 1].trim();
            }
            return null;
        }

        private static String fetch(String location) throws Exception {
            InputStream in;
            if (location.startsWith("file:")) {
                in = new FileInputStream(new File(Uri.parse(location).getPath()));
            } else if (location.startsWith("http://") || location.startsWith("https://")) {
                HttpURLConnection c = (HttpURLConnection) new URL(location).openConnection();
                c.setConnectTimeout(10_000);
                c.setReadTimeout(10_000);
                if (c.getResponseCode() / 100 != 2) throw new java.io.IOException("HTTP " + c.getResponseCode());
                in = c.getInputStream();
            } else {
                throw new java.io.IOException("unsupported " + location);
            }
            try (InputStream s = in) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while (out.size() < (1 << 20) && (n = s.read(buf)) > 0) out.write(buf, 0, n);
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        }
    }
}
