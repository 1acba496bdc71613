package d;

/** Stand-in for the AndroidX activity base, which the app's repository cannot serve here */
public class f_2 extends android.app.Activity {}
