/*
 * Plays audio blocks handed over by other threads on a chosen output device, in the same 48 kHz
 * 16-bit mono format as capture. write copies each block into an unbounded queue, and a daemon
 * playback thread takes the blocks in arrival order and writes them to the open line. write drops
 * data while playback is not running, so start must run first. stop ends the thread, releases the
 * line and discards queued blocks.
 */
package li.spelis.note2input.io;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;

import li.spelis.note2input.config.ConfigManager;

public final class AudioOutput {

	private static final float SAMPLE_RATE = 48000;
	private static final int BUFFER_SIZE = 2048;
	private static final AudioFormat FORMAT = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);

	private static AudioOutput INSTANCE;

	private final LinkedBlockingQueue<byte[]> audioQueue = new LinkedBlockingQueue<>();

	private SourceDataLine line;
	private volatile boolean running;
	private Thread playbackThread;

	private String activeDeviceName = "";

	private AudioOutput() {}

	public static AudioOutput getInstance() {
		if (INSTANCE == null) INSTANCE = new AudioOutput();
		return INSTANCE;
	}

	public static List<String> getOutputDeviceNames() {
		List<String> names = new ArrayList<>();
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			Mixer mixer = AudioSystem.getMixer(info);
			if (mixer.getSourceLineInfo().length > 0) {
				names.add(info.getName());
			}
		}
		return names;
	}

	/**
	 * Falls back to the system default playback line when no mixer with that name supports FORMAT.
	 */
	private static SourceDataLine createLineForDevice(String deviceName) throws LineUnavailableException {
		for (Mixer.Info info : AudioSystem.getMixerInfo()) {
			if (info.getName().equals(deviceName)) {
				Mixer mixer = AudioSystem.getMixer(info);
				Line.Info lineInfo = new DataLine.Info(SourceDataLine.class, FORMAT);
				if (mixer.isLineSupported(lineInfo)) {
					return (SourceDataLine) mixer.getLine(lineInfo);
				}
			}
		}
		return (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, FORMAT));
	}

	public synchronized void start(String deviceName) {
		try {
			this.line = createLineForDevice(deviceName);
			line.open(FORMAT, BUFFER_SIZE);
			line.start();
			this.activeDeviceName = deviceName;
			// Set before the thread starts, so playbackLoop does not exit at once.
			this.running = true;

			playbackThread = new Thread(this::playbackLoop, "Speaker-Playback");
			playbackThread.setDaemon(true);
			playbackThread.start();
		} catch (LineUnavailableException e) {
			throw new RuntimeException("Speaker unavailable: " + deviceName, e);
		}
	}

	public synchronized void start() {
		start(ConfigManager.get().selectedOutput);
	}

	public synchronized void stop() {
		running = false;
		// Interrupting wakes a thread blocked in take, which would otherwise wait forever on an
		// empty queue; drain then lets audio already written to the line finish.
		if (playbackThread != null) playbackThread.interrupt();
		if (line != null) {
			line.drain();
			line.stop();
			line.flush();
			line.close();
			line = null;
		}
		audioQueue.clear();
	}

	public synchronized void restart() {
		stop();
		start();
	}

	public void write(byte[] data, int length) {
		if (!running) return;
		// The capture thread reuses its buffer, so the block is copied before queuing; offer never
		// blocks on this unbounded queue.
		byte[] copy = new byte[length];
		System.arraycopy(data, 0, copy, 0, length);
		audioQueue.offer(copy);
	}

	public String getActiveDeviceName() {
		return activeDeviceName;
	}

	private void playbackLoop() {
		SourceDataLine line = this.line; // this thread's own line, closed by stop()
		while (running && line.isOpen()) {
			try {
				byte[] data = audioQueue.take();
				line.write(data, 0, data.length);
			} catch (InterruptedException stopped) {
				return;
			}
		}
	}
}
