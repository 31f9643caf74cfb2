// Stand-in for the ffmpeg wrapper's callback under its shrunk name.
package a.a.a.c;

public interface a_2 {

    // each line that ffmpeg prints
    void a(String line);

    // ffmpeg's exit code
    void a(int exitCode);
}
