package android.support.v4.app;

/**
 * Stands for the support library's Fragment, which arouter-compiler 1.5.2 looks up by name while it
 * sorts @Route classes (in an Android build, Jetifier rewrites that name to AndroidX's Fragment).
 * The SDK has no such route; this empty class only lets the processor run here.
 */
public class Fragment {
}
