/*
 * Declares an empty interface in the picture app package.
 */
package jalnetia.app.pictureexpert;

public interface ViewSwitcher {
}
