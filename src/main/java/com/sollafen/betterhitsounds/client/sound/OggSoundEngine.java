/*
 * Decodes OGG Vorbis files with JOrbis into interleaved 16-bit samples, caches them by normalized
 * absolute path, and plays them through Java Sound lines on daemon threads. play first checks the
 * file on the caller's thread, which decodes it and stores the result in the cache. A new thread
 * then resamples the sound for pitch, scales it for volume and writes the bytes to a fresh
 * SourceDataLine. The cache and the set of playing lines are shared state, guarded by the class
 * lock, which also caps how many lines play at once.
 */
package com.sollafen.betterhitsounds.client.sound;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;
import com.sollafen.betterhitsounds.BetterHitSounds;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;

public final class OggSoundEngine {
    private OggSoundEngine() {
    }

    /**
     * Cap on lines playing at once; safePlay closes one line when the set has reached this size,
     * before opening another.
     */
    private static final int MAX_ACTIVE_LINES = 4;
    /**
     * Decoded sounds keyed by normalized absolute path; entries stay until clearCache, and
     * validateReadable replaces an entry each time it runs.
     */
    private static final Map<Path, DecodedSound> DECODE_CACHE = new HashMap<>();
    /**
     * Lines that safePlay has opened and not yet closed; every change happens under the class
     * lock, since playback threads add and remove lines concurrently.
     */
    private static final Set<SourceDataLine> ACTIVE_LINES = new HashSet<>();

    /**
     * Closes every playing line before emptying the cache, so the next play of any file decodes it
     * again.
     */
    public static void clearCache() {
        synchronized (OggSoundEngine.class) {
            stopAll();
            DECODE_CACHE.clear();
        }
    }

    public static void tickCleanup() {
        synchronized (OggSoundEngine.class) {
            // Only closed lines go: an open line is not running until its data is written, and
            // one that has finished is closed and removed by closeLine.
            ACTIVE_LINES.removeIf(line -> !line.isOpen());
        }
    }

    /**
     * Decodes the file fresh rather than reading the cache, so a changed file is picked up. A
     * decode failure or an empty result throws to the caller and leaves the cache untouched.
     * Decoding runs outside the lock, so other threads are not held up while the file is read.
     */
    public static void validateReadable(Path file) {
        DecodedSound decodedSound = decode(file.toAbsolutePath().normalize());
        if (decodedSound.samples().length == 0) {
            throw new IllegalStateException("Decoded OGG was empty.");
        }
        synchronized (OggSoundEngine.class) {
            DECODE_CACHE.put(file.toAbsolutePath().normalize(), decodedSound);
        }
    }

    /**
     * Validation runs on the caller's thread, so an unreadable file throws here and no thread
     * starts; on success the cache already holds the sound for the playback thread.
     */
    public static void play(Path file, float volume, float pitch) {
        Path normalized = file.toAbsolutePath().normalize();
        validateReadable(normalized);
        Thread playbackThread = new Thread(() -> safePlay(normalized, volume, pitch), "BetterHitSounds-Audio");
        // Daemon, so a sound that is still playing does not keep the JVM alive at exit.
        playbackThread.setDaemon(true);
        playbackThread.start();
    }

    /**
     * Body of each playback thread. Any failure is logged rather than thrown, and the finally
     * block closes the line on every path, which also removes it from the active set.
     */
    private static void safePlay(Path file, float volume, float pitch) {
        SourceDataLine line = null;
        try {
            DecodedSound decodedSound;
            synchronized (OggSoundEngine.class) {
                // Drops closed lines first so the cap counts only lines still in use.
                tickCleanup();
                if (ACTIVE_LINES.size() >= MAX_ACTIVE_LINES) {
                    // Frees a slot by closing one line; which line is chosen depends on HashSet
                    // iteration order.
                    stopOneLine();
                }
                // Normally a cache hit from play's validation; it decodes again only if clearCache
                // ran in between.
                decodedSound = DECODE_CACHE.computeIfAbsent(file, OggSoundEngine::decode);
            }
            short[] pitched = applyPitch(decodedSound.samples(), decodedSound.channels(), clamp(pitch, 0.5F, 2.0F));
            byte[] pcm = toPcmBytes(pitched, clamp(volume, 0.0F, 2.0F));

            // 16-bit, signed and little-endian, matching the byte order toPcmBytes writes.
            AudioFormat format = new AudioFormat(
                    decodedSound.sampleRate(),
                    16,
                    decodedSound.channels(),
                    true,
                    false
            );
            DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
            line = (SourceDataLine) AudioSystem.getLine(info);
            // Requests a buffer as large as the whole clip; the line joins the active set only
            // after it has opened.
            line.open(format, pcm.length);
            synchronized (OggSoundEngine.class) {
                ACTIVE_LINES.add(line);
            }
            line.start();
            line.write(pcm, 0, pcm.length);
            // Blocks this thread until the written audio has played out.
            line.drain();
        } catch (Throwable throwable) {
            BetterHitSounds.LOGGER.warn("BetterHitSounds safely caught a direct OGG playback failure.", throwable);
        } finally {
            if (line != null) {
                closeLine(line);
            }
        }
    }

    /**
     * Iterates over a copy because closeLine removes each line from ACTIVE_LINES during the loop;
     * clearCache calls this with the class lock held.
     */
    private static void stopAll() {
        for (SourceDataLine line : Set.copyOf(ACTIVE_LINES)) {
            closeLine(line);
        }
        ACTIVE_LINES.clear();
    }

    /**
     * Expects the caller to hold the class lock, as safePlay does.
     */
    private static void stopOneLine() {
        SourceDataLine line = ACTIVE_LINES.stream().findFirst().orElse(null);
        if (line != null) {
            closeLine(line);
            ACTIVE_LINES.remove(line);
        }
    }

    /**
     * Each step is tried on its own so a failure in stop or flush still lets close run. Removal
     * from the set comes last and takes the lock itself, which is reentrant for callers that
     * already hold it.
     */
    private static void closeLine(SourceDataLine line) {
        try {
            line.stop();
        } catch (Exception ignored) {
        }
        try {
            line.flush();
        } catch (Exception ignored) {
        }
        try {
            line.close();
        } catch (Exception ignored) {
        }
        synchronized (OggSoundEngine.class) {
            ACTIVE_LINES.remove(line);
        }
    }

    /**
     * Scales each sample by gain, clips it to full scale and writes it as two little-endian bytes.
     * For example, 16384 with gain 2.0 gives about 1.00003, which is clipped to 1.0, so the result
     * is 32767, written as bytes FF 7F.
     */
    private static byte[] toPcmBytes(short[] samples, float gain) {
        byte[] bytes = new byte[samples.length * 2];
        for (int index = 0; index < samples.length; index++) {
            short sample = (short) (clamp(samples[index] / 32767f * gain, -1f, 1f) * 32767f);
            bytes[index * 2] = (byte) (sample & 0xFF);
            bytes[index * 2 + 1] = (byte) ((sample >> 8) & 0xFF);
        }
        return bytes;
    }

    /**
     * Resamples by linear interpolation between neighbouring frames, so a higher pitch gives a
     * shorter clip. With pitch 2.0 and 100 input frames, 50 output frames are made, and output
     * frame 10 reads input frame 20. With pitch 1.5, output frame 3 sits halfway between input
     * frames 4 and 5. Values within 0.001 of 1.0 return the input array itself.
     */
    private static short[] applyPitch(short[] input, int channels, float pitch) {
        if (Math.abs(pitch - 1f) < 0.001f) {
            return input;
        }

        int inputFrames = input.length / channels;
        // Output length is the input length divided by pitch, at least one frame; pitch 0.5 turns
        // 100 frames into 200.
        int outputFrames = Math.max(1, Math.round(inputFrames / pitch));
        short[] output = new short[outputFrames * channels];

        for (int frame = 0; frame < outputFrames; frame++) {
            float sourceFrame = frame * pitch;
            // Both indexes are held to the last input frame so the tail never reads past the
            // array.
            int baseFrame = Math.min((int) sourceFrame, inputFrames - 1);
            int nextFrame = Math.min(baseFrame + 1, inputFrames - 1);
            float blend = sourceFrame - baseFrame;

            for (int channel = 0; channel < channels; channel++) {
                short first = input[baseFrame * channels + channel];
                short second = input[nextFrame * channels + channel];
                float mixed = first + (second - first) * blend;
                output[frame * channels + channel] = (short) mixed;
            }
        }

        return output;
    }

    /**
     * Feeds the file in 8192-byte reads to the Ogg sync layer and turns pages into packets. The
     * three Vorbis header packets go into info, and every later packet is synthesized into PCM
     * collected by the accumulator. Every failure, including missing headers or no audio, is
     * wrapped in one IllegalStateException.
     */
    private static DecodedSound decode(Path file) {
        try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(file))) {
            SyncState syncState = new SyncState();
            StreamState streamState = null;
            Page page = new Page();
            Packet packet = new Packet();
            Info info = new Info();
            Comment comment = new Comment();
            info.init();
            comment.init();
            // The first three packets are the headers; the synthesis state exists once all are read.
            int headerPackets = 0;
            DspState dspState = null;
            Block block = null;
            float[][][] pcmOut = new float[1][][];
            int[] offsets = null;
            ByteAccumulator pcm = new ByteAccumulator();

            while (true) {
                int pageResult = syncState.pageout(page);
                // 0 asks for more input, and the end of the input ends the stream. A negative
                // value is a recoverable gap in the data, so the loop skips it and keeps reading.
                if (pageResult == 0) {
                    int index = syncState.buffer(8192);
                    int bytesRead = inputStream.read(syncState.data, index, 8192);
                    if (bytesRead <= 0) {
                        break;
                    }
                    syncState.wrote(bytesRead);
                    continue;
                }
                if (pageResult < 0) {
                    continue;
                }
                // The stream is bound to the serial number of the first page seen.
                if (streamState == null) {
                    streamState = new StreamState();
                    streamState.init(page.serialno());
                }
                streamState.pagein(page);

                int packetResult;
                while ((packetResult = streamState.packetout(packet)) != 0) {
                    if (packetResult < 0) {
                        continue;
                    }
                    // Audio packets are reached only after the headers, so block and dspState are
                    // set by then.
                    if (headerPackets < 3) {
                        if (info.synthesis_headerin(comment, packet) < 0) {
                            throw new IllegalStateException("Could not read OGG metadata.");
                        }
                        if (++headerPackets == 3) {
                            dspState = new DspState();
                            dspState.synthesis_init(info);
                            block = new Block(dspState);
                            offsets = new int[info.channels];
                        }
                        continue;
                    }
                    if (block.synthesis(packet) == 0) {
                        dspState.synthesis_blockin(block);
                    }
                    int frames;
                    // Drains all decoded frames after each packet; synthesis_read tells JOrbis how
                    // many were consumed.
                    while ((frames = dspState.synthesis_pcmout(pcmOut, offsets)) > 0) {
                        pcm.writeFrames(pcmOut[0], offsets, frames);
                        dspState.synthesis_read(frames);
                    }
                }
            }
            // Null means fewer than three header packets arrived before the input ended.
            if (dspState == null) {
                throw new IllegalStateException("Could not read OGG metadata.");
            }

            int channels = Math.max(1, info.channels);
            // Floors of 1 channel and 8000 Hz feed the AudioFormat built in safePlay.
            int sampleRate = Math.max(8000, info.rate);

            byte[] data = pcm.toByteArray();
            if (data.length == 0) {
                throw new IllegalStateException("Decoded OGG was empty.");
            }

            // Rebuilds signed samples from the little-endian pairs that writeFrames wrote; the
            // high byte keeps its sign, so bytes FF 7F give 32767 and 00 80 give -32768.
            short[] samples = new short[data.length / 2];
            for (int index = 0; index < samples.length; index++) {
                int low = data[index * 2] & 0xFF;
                int high = data[index * 2 + 1];
                samples[index] = (short) ((high << 8) | low);
            }
            return new DecodedSound(samples, channels, sampleRate);
        } catch (Exception exception) {
            throw new IllegalStateException("Could not decode OGG file.", exception);
        }
    }

    /**
     * Returns value held to min..max; if min is above max, the result is min.
     */
    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Interleaved signed 16-bit samples: frame f, channel c sits at index f * channels + c.
     */
    private record DecodedSound(short[] samples, int channels, int sampleRate) {
    }

    /**
     * Growable byte buffer that starts at 8192 bytes and doubles as needed.
     */
    private static final class ByteAccumulator {
        private byte[] data = new byte[8192];
        private int size;

        private void write(byte[] chunk, int length) {
            ensureCapacity(size + length);
            System.arraycopy(chunk, 0, data, size, length);
            size += length;
        }

        /**
         * Appends frames of JOrbis's float PCM, each channel read from its own offset, as
         * interleaved little-endian signed 16-bit samples, clipped to that range. This must match
         * the AudioFormat built in safePlay and the byte order that decode reassembles.
         */
        private void writeFrames(float[][] channelPcm, int[] offsets, int frames) {
            byte[] chunk = new byte[frames * offsets.length * 2];
            int at = 0;
            for (int frame = 0; frame < frames; frame++) {
                for (int channel = 0; channel < offsets.length; channel++) {
                    // A float of 0.5 becomes 16383, while 1.2 would give 39320.4 and is clipped to
                    // 32767.
                    int sample = (int) clamp(channelPcm[channel][offsets[channel] + frame] * 32767f, -32768f, 32767f);
                    chunk[at++] = (byte) (sample & 0xFF);
                    chunk[at++] = (byte) ((sample >> 8) & 0xFF);
                }
            }
            write(chunk, chunk.length);
        }

        private byte[] toByteArray() {
            byte[] output = new byte[size];
            System.arraycopy(data, 0, output, 0, size);
            return output;
        }

        /**
         * Doubles until the request fits: with 8192 bytes and 20000 needed, the buffer grows to
         * 16384 and then to 32768.
         */
        private void ensureCapacity(int capacity) {
            if (capacity <= data.length) {
                return;
            }

            int newLength = data.length;
            while (newLength < capacity) {
                newLength *= 2;
            }

            byte[] resized = new byte[newLength];
            System.arraycopy(data, 0, resized, 0, size);
            data = resized;
        }
    }
}
