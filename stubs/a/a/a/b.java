// Stand-in for the ffmpeg wrapper under its shrunk name: runs the ffmpeg program found on the
// PATH (Debian's package ffmpeg) in the cache directory.
package a.a.a;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class b {

    private final File cacheDir;
    private volatile Process process;
    private volatile boolean stopped;

    public b(File cacheDir, File filesDir) {
        this.cacheDir = cacheDir;
    }

    /**
     * Writes the video stream of video with the audio stream of audio into out, as long as the
     * shorter of the two. Each line that ffmpeg prints, ended by \n or \r, goes to callback
     * without its end; then the exit code does.
     */
    public void a(a_2 video, a_2 audio, a_2 out, a.a.a.c.a_2 callback)
            throws IOException, InterruptedException {
        ProcessBuilder builder = new ProcessBuilder("ffmpeg", "-nostdin", "-y",
                "-i", video.i, "-i", audio.i, "-map", "0:v:0", "-map", "1:a:0",
                "-c:v", "copy", "-shortest", out.i);
        builder.directory(cacheDir);
        builder.redirectErrorStream(true);
        process = builder.start();
        Reader reader = new InputStreamReader(process.getInputStream(), "UTF-8");
        StringBuilder line = new StringBuilder();
        int c;
        try {
            while ((c = reader.read()) != -1) {
                if (c != '\n' && c != '\r') {
                    line.append((char) c);
                } else if (line.length() > 0) {
                    callback.a(line.toString());
                    line.setLength(0);
                }
            }
        } catch (IOException e) {
            // a() closes what is read here when it stops ffmpeg
            if (!stopped) {
                throw e;
            }
        }
        if (line.length() > 0) {
            callback.a(line.toString());
        }
        callback.a(process.waitFor());
    }

    // stops a running merge
    public void a() {
        if (process != null) {
            stopped = true;
            process.destroy();
        }
    }
}
