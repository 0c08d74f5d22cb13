/*
 * Captures microphone audio as 48 kHz 16-bit mono, estimates its pitch as a fractional MIDI note,
 * and publishes pitch, validity and loudness through volatile fields for other threads. start
 * opens the line and launches a daemon thread that feeds each block it reads to processAudio.
 * There each block is gain-scaled, measured, optionally echoed to AudioOutput, DC-corrected and
 * windowed. It then goes to three pitch estimators, and their median is checked against the
 * previous note.
 */
package li.spelis.note2input.io;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.TargetDataLine;

import li.spelis.note2input.config.ConfigManager;

public final class AudioInput {
    private static final float SAMPLE_RATE = 48000;
    /**
     * 2048 bytes is 1024 samples, which matches the Hann window and gives fft a power-of-two size
     * when a read fills the buffer; at 48 kHz that is about 21.3 ms.
     */
    private static final int BUFFER_SIZE = 2048;

    private static AudioInput INSTANCE;

    public static AudioInput getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new AudioInput();
        }
        return INSTANCE;
    }

    private static final AudioFormat FORMAT = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);

    private final float[] hannWindow;
    private final AudioOutput audioOutput;
    private TargetDataLine line;
    private volatile boolean running;

    /**
     * Stays -1 until a pitch is first accepted, and keeps its last value while validMidi is false,
     * so readers must check validity.
     */
    private volatile double currentMidi = -1;
    private volatile double currentLoudness = 0.0;
    private volatile boolean validMidi = false;

    private String activeDeviceName = "";

    private AudioInput() {
        this.hannWindow = createHannWindow();
        this.audioOutput = AudioOutput.getInstance();
    }

    // ================= LIFECYCLE =================

    public void start() {
        try {
            this.line = createLineForSelectedDevice();
            line.open(FORMAT, BUFFER_SIZE);
            line.start();
            activeDeviceName = ConfigManager.get().selectedMic;
            // Set before the thread starts, or captureLoop would see false and exit at once.
            running = true;

            Thread t = new Thread(this::captureLoop, "Mic-Capture");
            t.setDaemon(true);
            t.start();

        } catch (LineUnavailableException e) {
            throw new RuntimeException("Mic unavailable", e);
        }
    }

    public synchronized void restart() {
        stop();
        start();
    }

    private void captureLoop() {
        TargetDataLine line = this.line; // this thread's own line, closed by stop()
        byte[] buffer = new byte[BUFFER_SIZE];
        // Ends when stop clears running or closes the line; the buffer is reused on each pass,
        // which is why AudioOutput.write copies it.
        while (running && line.isOpen()) {
            int read = line.read(buffer, 0, buffer.length);
            if (read > 0) {
                processAudio(buffer, read);
            }
        }
    }

    // ================= DSP PIPELINE =================

    private void processAudio(byte[] data, int length) {
        float[] samples = toFloatSamples(data, length);

        for (int i = 0; i < samples.length; i++) {
            // Apply gain
            samples[i] *= ConfigManager.get().gain;
        }

        // Measure loudness
        currentLoudness = calculateRMS(samples);

        // Send the data to the speaker
        if (currentLoudness > ConfigManager.get().feedbackThreshold && audioOutput != null) {
            // The raw bytes are echoed, so the speaker hears the input without gain, while the
            // gate compares the gain-scaled loudness.
            audioOutput.write(data, length);
        }

        removeDC(samples);
        applyWindow(samples);

        if (currentLoudness < ConfigManager.get().loudnessThreshold) {
            validMidi = false;
            return;
        }

        double autocorrelationFreq = detectPitchAutocorrelation(samples);
        double amdfFreq = detectPitchAMDF(samples);
        double fftFreq = detectPitchFFT(samples);

        double autocorrelationMidi = autocorrelationFreq > 0 ? frequencyToMidi(autocorrelationFreq) : -1;
        double amdfMidi = amdfFreq > 0 ? frequencyToMidi(amdfFreq) : -1;
        double fftMidi = fftFreq > 0 ? frequencyToMidi(fftFreq) : -1;

        // Failed estimators (-1) are dropped first; e.g. 60.0, 72.0 and 61.0 give 61.0, so one
        // estimator that is an octave off is outvoted.
        double candidateMidi = medianOfPositive(autocorrelationMidi, amdfMidi, fftMidi);

        if (candidateMidi > 0) {
            // Example: with a last note of 60.0, a candidate of 62.0 is rejected and marks the
            // block invalid; if the next block again gives 62.0, it is accepted because validMidi
            // is now false.
            if (Math.abs(candidateMidi - currentMidi) < 1.0 || !validMidi) {
                currentMidi = candidateMidi;
                validMidi = true;
            } else {
                validMidi = false;
            }
        } else {
            validMidi = false;
        }
    }
   
    /**
     * Example: (60.0, -1, 62.0) keeps [60.0, 62.0] and returns 61.0; with no positive value it
     * returns -1.
     */
    private double medianOfPositive(double... vals) {
        // Filter out negative or zero values
        double[] positives = Arrays.stream(vals)
                .filter(v -> v > 0)
                .sorted()
                .toArray();
        
        if (positives.length == 0) return -1; // no valid pitch
        int mid = positives.length / 2;
        
        if (positives.length % 2 == 0) {
            // even count -> average the two middle values
            return (positives[mid - 1] + positives[mid]) / 2.0;
        } else {
            // odd count -> return the middle
            return positives[mid];
        }
    }
    
    // ================= SAMPLE CONVERSION =================

    private static float[] toFloatSamples(byte[] data, int length) {
        int sampleCount = length / 2;
        float[] samples = new float[sampleCount];
        for (int i = 0, s = 0; i < length; i += 2, s++) {
            // Little-endian: masking stops the low byte from sign-extending, while the high byte
            // keeps its sign. E.g. bytes 0x00, 0x80 give -32768, i.e. -1.0, and bytes 0xFF, 0x7F
            // give 32767, just under 1.0.
            int value = (data[i] & 0xFF) | (data[i + 1] << 8);
            samples[s] = value / 32768f;
        }
        return samples;
    }

    // ================= DSP UTILS =================

    private static double calculateRMS(float[] samples) {
        double sum = 0;
        for (float s : samples) sum += s * s;
        return Math.sqrt(sum / samples.length);
    }

    private static void removeDC(float[] samples) {
        double mean = 0;
        for (float s : samples) mean += s;
        mean /= samples.length;
        for (int i = 0; i < samples.length; i++) samples[i] -= (float) mean;
    }

    private void applyWindow(float[] samples) {
        for (int i = 0; i < samples.length && i < hannWindow.length; i++) {
            samples[i] *= hannWindow[i];
        }
    }

    private static float[] createHannWindow() {
        float[] window = new float[1024];
        for (int i = 0; i < 1024; i++) {
            window[i] = (float) (0.5 * (1 - Math.cos(2 * Math.PI * i / 1023.0)));
        }
        return window;
    }

    // ================= PITCH DETECTION =================

    private double detectPitchAutocorrelation(float[] samples) {
        int size = samples.length;
        // Lags 48 to 959 cover 1000 Hz (48000 / 48) down to about 50 Hz (48000 / 959).
        int minLag = 48;
        int maxLag = 960;

        double bestCorr = 0.0;
        int bestLag = -1;

        for (int lag = minLag; lag < maxLag; lag++) {
            double corr = 0.0;
            double norm1 = 0.0;
            double norm2 = 0.0;
            for (int i = 0; i < size - lag; i++) {
                corr += samples[i] * samples[i + lag];
                norm1 += samples[i] * samples[i];
                norm2 += samples[i + lag] * samples[i + lag];
            }
            // Normalize correlation
            if (norm1 > 0 && norm2 > 0) corr /= Math.sqrt(norm1 * norm2);

            // bestCorr starts at 0, so only positive correlations are chosen; if none is positive,
            // bestLag stays -1 and the 0.2 check returns -1.
            if (corr > bestCorr) {
                bestCorr = corr;
                bestLag = lag;
            }
        }

        // Reject very weak correlation
        if (bestCorr < 0.2) return -1;

        // Half-lag check: prefer half the lag if it correlates nearly as well
        int halfLag = bestLag / 2;
        // Only best lags of 96 or more are tested. Example: a best lag of 200 (240 Hz) halves to
        // 100, and if that scores above 90 % of the best, the result becomes 480 Hz.
        if (halfLag >= minLag) {
            double halfCorr = 0;
            double norm = 0;
            for (int i = 0; i < size - halfLag; i++) {
                halfCorr += samples[i] * samples[i + halfLag];
                norm += samples[i] * samples[i];
            }
            if (norm > 0) halfCorr /= norm;
            if (halfCorr > bestCorr * 0.9) bestLag = halfLag;
        }

        return SAMPLE_RATE / bestLag;
    }

    /**
     * In-place iterative radix-2 FFT; re must have a power-of-two length, and im the same length.
     */
    private void fft(double[] re, double[] im) {
        int n = re.length;
        if (Integer.bitCount(n) != 1) throw new IllegalArgumentException("FFT size must be a power of 2");

        // Bit-reversal permutation
        for (int i = 0, j = 0; i < n; i++) {
            if (i < j) {
                double tempRe = re[i], tempIm = im[i];
                re[i] = re[j]; im[i] = im[j];
                re[j] = tempRe; im[j] = tempIm;
            }
            // Advances j as a bit-reversed counter: the carry clears set bits from the top down
            // and sets the first clear one.
            int bit = n >> 1;
            while ((j & bit) != 0) {
                j ^= bit;
                bit >>= 1;
            }
            j ^= bit;
        }

        // FFT computation
        for (int len = 2; len <= n; len <<= 1) {
            // Each stage merges half-length transforms; the twiddle factor is advanced by complex
            // multiplication instead of fresh cos and sin calls.
            double angle = -2 * Math.PI / len;
            double wLenRe = Math.cos(angle);
            double wLenIm = Math.sin(angle);
            for (int i = 0; i < n; i += len) {
                double wRe = 1.0, wIm = 0.0;
                for (int j = 0; j < len / 2; j++) {
                    int u = i + j, v = i + j + len / 2;
                    double tRe = re[v] * wRe - im[v] * wIm;
                    double tIm = re[v] * wIm + im[v] * wRe;

                    re[v] = re[u] - tRe; im[v] = im[u] - tIm;
                    re[u] += tRe; im[u] += tIm;

                    double tempRe = wRe * wLenRe - wIm * wLenIm;
                    wIm = wRe * wLenIm + wIm * wLenRe;
                    wRe = tempRe;
                }
            }
        }
    }

    private double detectPitchFFT(float[] samples) {
        int n = samples.length;
        double[] re = new double[n];
        double[] im = new double[n];
        for (int i = 0; i < n; i++) re[i] = samples[i];
        Arrays.fill(im, 0.0);

        fft(re, im);

        double maxMag = 0;
        int maxBin = -1;

        // Only consider bins between 20 Hz and 500 Hz
        for (int i = 1; i < n / 2; i++) {
            // With n = 1024 each bin is 46.875 Hz, so only bins 1 to 10 (up to 468.75 Hz) pass,
            // and the result is one of those bin frequencies.
            double freq = i * SAMPLE_RATE / n;
            if (freq < 20 || freq > 500) continue; // filter low/high freq
            double mag = Math.sqrt(re[i] * re[i] + im[i] * im[i]);
            if (mag > maxMag) {
                maxMag = mag;
                maxBin = i;
            }
        }

        if (maxBin < 0) return -1;

        return maxBin * SAMPLE_RATE / n;
    }

    private double detectPitchAMDF(float[] samples) {
        int size = samples.length;
        int minLag = 48;
        int maxLag = 960; // lags for 50 Hz to 1000 Hz
        double bestDiff = Double.MAX_VALUE;
        int bestLag = -1;

        // There is no rejection threshold here: the lag with the smallest mean absolute difference
        // wins, so a full block always yields about 50 to 1000 Hz.
        for (int lag = minLag; lag < maxLag; lag++) {
            double diff = 0.0;
            for (int i = 0; i < size - lag; i++) {
                diff += Math.abs(samples[i] - samples[i + lag]);
            }
            // Dividing by the overlap keeps long lags, which sum fewer terms, comparable with
            // short ones.
            diff /= (size - lag);

            if (diff < bestDiff) {
                bestDiff = diff;
                bestLag = lag;
            }
        }

        if (bestLag <= 0) return -1;
        return SAMPLE_RATE / bestLag;
    }

    private static double frequencyToMidi(double f) {
        // A4 = 440 Hz is note 69, and each octave adds 12; e.g. 220 Hz gives 57.0.
        return 69.0 + 12.0 * (Math.log(f / 440.0) / Math.log(2.0));
    }

    private TargetDataLine createLineForSelectedDevice() throws LineUnavailableException {
        // Uses the first mixer whose name equals the configured microphone and supports a capture
        // line in FORMAT. Otherwise it uses the system default, which throws
        // LineUnavailableException if none exists.
        String selected = ConfigManager.get().selectedMic;

        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            if (info.getName().equals(selected)) {
                Mixer mixer = AudioSystem.getMixer(info);
                Line.Info lineInfo = new DataLine.Info(TargetDataLine.class, FORMAT);
                if (mixer.isLineSupported(lineInfo)) {
                    return (TargetDataLine) mixer.getLine(lineInfo);
                }
            }
        }

        // Fallback
        return AudioSystem.getTargetDataLine(FORMAT);
    }

    public double getCurrentMidi() {
        return currentMidi;
    }

    public double getCurrentLoudness() {
        return currentLoudness;
    }

    public boolean getCurrentMidiValidity() {
        return validMidi;
    }

    public String getActiveDeviceName() {
        return activeDeviceName;
    }

    public synchronized void stop() {
        // Closing the line also ends a blocked read, so the capture thread sees running as false
        // and exits; nulling the field makes a repeated stop a no-op.
        running = false;
        if (line != null) {
            line.stop();
            line.flush();
            line.close();
            line = null;
        }
    }

    public static List<String> getInputDeviceNames() {
        List<String> names = new ArrayList<>();
        for (Mixer.Info info : AudioSystem.getMixerInfo()) {
            Mixer mixer = AudioSystem.getMixer(info);
            if (mixer.getTargetLineInfo().length > 0) {
                names.add(info.getName());
            }
        }
        return names;
    }
}
