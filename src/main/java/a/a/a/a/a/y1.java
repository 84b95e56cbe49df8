/*
 * Builds a tracker on request by wrapping the stored string, the first constructor argument's b
 * field and the settings object in a new q. It logs first only when settings.b() is true.
 */
package a.a.a.a.a;

import android.util.Log;

class y1 implements k0 {

    final u1 c;
    final y a_4;
    final String b;

    y1(u1 factory, y settings, String videoUrl) {
        this.c = factory;
        this.a_4 = settings;
        this.b = videoUrl;
    }

    @Override
    public a.a.a.a.a.l0.c.a_2 a() {
        if (a_4.b())
            Log.d("MoatFactory", "Creating NativeVideo tracker.");

        return a.a.a.a.a.l0.c.a_2.b(new q(this.b, this.c.b, a_4));
    }
}
