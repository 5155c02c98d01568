package android.support.v4.app;

/** Stand-in for the support library's FragmentManager: wraps the framework one. */
public class FragmentManager
{
    private final android.app.FragmentManager manager;

    public FragmentManager(android.app.FragmentManager manager)
    {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction()
    {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentById(int id)
    {
        // The cast throws for a framework-only fragment.
        return (Fragment) manager.findFragmentById(id);
    }
}
