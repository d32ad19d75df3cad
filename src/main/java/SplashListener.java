/**
 * Told by SplashCanvas once its last frame delay has passed.
 */
public interface SplashListener {
	public void onSplashFinished(SplashCanvas splashCanvas);
}
