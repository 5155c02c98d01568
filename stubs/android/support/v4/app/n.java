package android.support.v4.app;

/** Stand-in for the support library's FragmentManager (obfuscated name n): wraps the framework one. */
public class n
{
    private final android.app.FragmentManager manager;

    public n(android.app.FragmentManager manager)
    {
        this.manager = manager;
    }

    /** beginTransaction */
    public s a()
    {
        return new s(manager.beginTransaction());
    }

    /** findFragmentById */
    public i a(int id)
    {
        return (i) manager.findFragmentById(id);
    }
}
