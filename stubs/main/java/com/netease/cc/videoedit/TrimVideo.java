// Stand-in for CC's video editor: real MP4 trimming and joining, handed on to mp4parser.
package com.netease.cc.videoedit;

import org.mp4parser.muxer.Movie;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.builder.DefaultMp4Builder;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.mp4parser.muxer.tracks.AppendTrack;
import org.mp4parser.muxer.tracks.ClippedTrack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TrimVideo {
    public static final int ERR_IO = -1;    // input unreadable or output not written
    public static final int ERR_RANGE = -2; // no sample lies between start and end

    /**
     * Writes to out the part of in between start and end, in milliseconds from the beginning. The start moves back
     * to the video's key frame before it. Answers 0, or ERR_IO / ERR_RANGE.
     */
    public int trim(String in, String out, int start, int end) {
        List<Track> all = new ArrayList<>();
        try {
            Movie movie = MovieCreator.build(in);
            all.addAll(movie.getTracks());
            long from = start;
            for (Track t : all) {
                if (t.getSyncSamples() != null && t.getSyncSamples().length > 0) {
                    from = keyFrameBefore(t, start);
                    break;
                }
            }
            Movie res = new Movie();
            for (Track t : all) {
                long scale = t.getTrackMetaData().getTimescale(), time = 0;
                long[] d = t.getSampleDurations();
                int first = -1, last = 0;
                for (int i = 0; i < d.length; i++) {
                    if (first < 0 && time * 1000 >= from * scale) first = i;
                    if (time * 1000 < (long) end * scale) last = i + 1;
                    time += d[i];
                }
                if (first >= 0 && last > first) res.addTrack(new ClippedTrack(t, first, last));
            }
            if (res.getTracks().isEmpty()) return ERR_RANGE;
            write(res, out);
            return 0;
        } catch (IOException | RuntimeException e) {
            return ERR_IO;
        } finally {
            close(all);
        }
    }

    /** Joins the inputs in order, track by track of the same kind, into out. */
    public boolean mergeVideoList(ArrayList<String> inputs, String out) {
        List<Track> all = new ArrayList<>();
        try {
            Map<String, List<Track>> byKind = new LinkedHashMap<>();
            for (String in : inputs) {
                for (Track t : MovieCreator.build(in).getTracks()) {
                    all.add(t);
                    byKind.computeIfAbsent(t.getHandler(), k -> new ArrayList<>()).add(t);
                }
            }
            Movie res = new Movie();
            for (List<Track> l : byKind.values()) {
                res.addTrack(new AppendTrack(l.toArray(new Track[0])));
            }
            write(res, out);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        } finally {
            close(all);
        }
    }

    // time in ms of the last key frame at or before ms
    private static long keyFrameBefore(Track t, long ms) {
        long scale = t.getTrackMetaData().getTimescale(), time = 0, key = 0;
        long[] d = t.getSampleDurations(), sync = t.getSyncSamples();
        for (int i = 0, k = 0; i < d.length && time * 1000 <= ms * scale; i++) {
            if (k < sync.length && sync[k] == i + 1) {
                key = time * 1000 / scale;
                k++;
            }
            time += d[i];
        }
        return key;
    }

    private static void write(Movie movie, String out) throws IOException {
        try (FileOutputStream fos = new FileOutputStream(out)) {
            new DefaultMp4Builder().build(movie).writeContainer(fos.getChannel());
        }
    }

    private static void close(List<Track> tracks) {
        for (Track t : tracks) {
            try {
                t.close();
            } catch (IOException ignored) {
            }
        }
    }
}
