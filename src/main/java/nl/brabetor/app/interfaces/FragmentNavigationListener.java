package nl.brabetor.app.interfaces;

/**
 * Implemented by a fragment that wants to see Back before its tab's stack is popped.
 */
public interface FragmentNavigationListener {
    /**
     * @return true when the fragment consumed Back, false to let the stack pop as usual.
     */
    boolean onBackButtonClicked();
}
