/*
 * Builds a stream stage whose sink wrapper is chosen by the kind in m, with n holding the stage's
 * payload.
 */
package j$.util.stream;

import java.util.function.DoubleConsumer;

final class z_2 extends B {
    public final int m;
    final Object n;

    public z_2(b upstream, int flags, Object payload, int kind) {
        super(upstream, flags, 1);
        m = kind;
        n = payload;
    }

    public z_2(b upstream, DoubleConsumer consumer) {
        super(upstream, 0, 1);
        m = 1;
        n = consumer;
    }

    @Override
    final q2 R(int flags, q2 sink) {
        // Kinds 0, 1 and 2 pick y_2, t and n_2; any other kind falls through to d2.
        switch (m) {
            case 0:
                return new y_2(this, sink);
            case 1:
                return new t(this, sink, 5);
            case 2:
                return new n_2(this, sink, 6);
            default:
                return new d2(this, sink);
        }
    }
}
