package app.net;

import s0.n_2;
import s0.p_2;

public class EmptyErrorHandler implements n_2.a_2 {
    public EmptyErrorHandler(ProcessLauncherThread ignored) {}
    @Override public void a(p_2 error) {}
}
