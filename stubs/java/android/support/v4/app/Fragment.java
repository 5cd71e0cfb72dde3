/*
 * Stand-in for the Android support library's Fragment (not served here): Glide 3.7.0 names it in
 * its Glide.with overloads, so the compiler and Glide's instanceof checks need the type. Nothing in
 * the project uses it.
 */
package android.support.v4.app;

public class Fragment {
}
