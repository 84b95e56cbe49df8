/*
 * Stand-in for the obfuscated a.a.a.a.a.q (a native-video tracker), with just what y1 uses: it
 * is built from the video URL, the factory's object and the settings.
 */
package a.a.a.a.a;

public class q {

    final String a;
    final Object b;
    final y c;

    q(String videoUrl, Object b, y settings) {
        this.a = videoUrl;
        this.b = b;
        this.c = settings;
    }
}
