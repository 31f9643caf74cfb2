// Stand-in for the ffmpeg wrapper's media file under its shrunk name: the path of the file.
package a.a.a;

public class a_2 {

    public final String i;

    public a_2(String path) {
        i = path;
    }
}
