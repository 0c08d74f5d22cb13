/*
 * The provider hands out one shared mixer. Each getLine call makes a new microphone or speaker,
 * and the mic or speaker property is read when that line is opened, so a later change takes effect
 * only on the next open.
 */
package standin;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in sound device, in place of a sound card, behind the real javax.sound.sampled API: one mixer whose
 * microphone plays the WAV file named by the system property mic (48 kHz, 16-bit, mono), paced like a real one and
 * silent after the file's end or with no file, and whose speaker appends the PCM it is given to the file named by
 * the system property speaker.
 */
public final class SoundDevice extends MixerProvider {
    public static final String NAME = "Stand-in Sound Device";
    private static final AudioFormat FORMAT = new AudioFormat(48000, 16, 1, true, false);
    private static final Mixer.Info INFO = new Mixer.Info(NAME, "note2input", "Stand-in for a sound card", "1") {};
    private static final DeviceMixer MIXER = new DeviceMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != INFO) throw new IllegalArgumentException("Not this device: " + info);
        return MIXER;
    }

    /** What the lines (and the mixer, itself a line in Java Sound) share: open or not, started or not, no controls. */
    private static class DeviceLine implements DataLine {
        private final Line.Info info;
        Closeable stream;
        volatile boolean open;
        volatile boolean running;

        DeviceLine(Line.Info info) {
            this.info = info;
        }

        void opened() throws LineUnavailableException {
        }

        /**
         * The requested format and buffer size are ignored: a line always reports 48 kHz 16-bit
         * mono and 4096 bytes, whereas a real line takes the format it is opened with.
         */
        public void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
            opened();
            open = true;
        }

        public void open(AudioFormat format) throws LineUnavailableException {
            open(format, getBufferSize());
        }

        public void open() throws LineUnavailableException {
            open(FORMAT);
        }

        public synchronized void close() {
            open = false;
            running = false;
            try {
                if (stream != null) stream.close();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        public boolean isOpen() { return open; }
        public void start() { running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public void drain() {}
        public void flush() {}
        public AudioFormat getFormat() { return FORMAT; }
        public int getBufferSize() { return 4096; }
        /**
         * Unlike a real line, these report nothing buffered and no position. Drain, flush and
         * listeners do nothing, so no OPEN, START or CLOSE events are sent.
         */
        public int available() { return 0; }
        public int getFramePosition() { return 0; }
        public long getLongFramePosition() { return 0; }
        public long getMicrosecondPosition() { return 0; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
        public Line.Info getLineInfo() { return info; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException("No controls"); }
        public void addLineListener(LineListener listener) {}
        public void removeLineListener(LineListener listener) {}
    }

    private static final class DeviceMixer extends DeviceLine implements Mixer {
        private final Line.Info[] sourceInfo = {new DataLine.Info(SourceDataLine.class, FORMAT)};
        private final Line.Info[] targetInfo = {new DataLine.Info(TargetDataLine.class, FORMAT)};

        DeviceMixer() {
            super(new Line.Info(Mixer.class));
        }

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info[] getSourceLineInfo() { return sourceInfo; }
        public Line.Info[] getTargetLineInfo() { return targetInfo; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return sourceInfo[0].matches(info) ? sourceInfo : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return targetInfo[0].matches(info) ? targetInfo : new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return sourceInfo[0].matches(info) || targetInfo[0].matches(info); }
        public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
        /**
         * Open lines are not tracked, so these stay empty even while a line is open, unlike a real
         * mixer.
         */
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException("No synchronization"); }
        public void unsynchronize(Line[] lines) {}
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

        public Line getLine(Line.Info info) {
            if (targetInfo[0].matches(info)) return new Microphone(targetInfo[0]);
            if (sourceInfo[0].matches(info)) return new Speaker(sourceInfo[0]);
            throw new IllegalArgumentException("Not supported: " + info);
        }
    }

    private static final class Microphone extends DeviceLine implements TargetDataLine {
        private static final long BYTES_PER_SECOND = 96000;
        private InputStream wav;
        private long startNanos;
        private long bytesRead;

        Microphone(Line.Info info) {
            super(info);
        }

        @Override
        void opened() throws LineUnavailableException {
            String file = System.getProperty("mic");
            try {
                stream = wav = file == null ? InputStream.nullInputStream() : AudioSystem.getAudioInputStream(new File(file));
            } catch (IOException | UnsupportedAudioFileException e) {
                throw (LineUnavailableException) new LineUnavailableException("Cannot play " + file).initCause(e);
            }
        }

        @Override
        public synchronized void start() {
            startNanos = System.nanoTime();
            bytesRead = 0;
            super.start();
        }

        /** Blocks until the time that the bytes stand for has passed since start, as a microphone does. */
        @Override
        public synchronized int read(byte[] buffer, int offset, int length) {
            // A real target line rejects a length that is not a whole number of frames; here any
            // length is accepted.
            if (!running) return 0;
            bytesRead += length;
            long wait;
            while ((wait = startNanos + bytesRead * 1_000_000_000L / BYTES_PER_SECOND - System.nanoTime()) > 0) {
                LockSupport.parkNanos(wait);
            }
            try {
                int played = wav.readNBytes(buffer, offset, length);
                Arrays.fill(buffer, offset + played, offset + length, (byte) 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return length;
        }
    }

    private static final class Speaker extends DeviceLine implements SourceDataLine {
        private OutputStream out;

        Speaker(Line.Info info) {
            super(info);
        }

        @Override
        void opened() throws LineUnavailableException {
            String file = System.getProperty("speaker");
            try {
                stream = out = file == null ? OutputStream.nullOutputStream() : new FileOutputStream(file, true);
            } catch (IOException e) {
                throw (LineUnavailableException) new LineUnavailableException("Cannot write " + file).initCause(e);
            }
        }

        @Override
        public synchronized int write(byte[] buffer, int offset, int length) {
            // Bytes go straight to the file without buffering or pacing, so this returns at once,
            // where a real line blocks while its buffer is full.
            if (!open) return 0;
            try {
                out.write(buffer, offset, length);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return length;
        }
    }
}
