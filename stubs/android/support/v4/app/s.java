package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentTransaction (obfuscated name s): wraps the framework
 * one. The project's res/anim files are animators, so custom animations pass straight through.
 */
public class s
{
    private final android.app.FragmentTransaction transaction;

    s(android.app.FragmentTransaction transaction)
    {
        this.transaction = transaction;
    }

    /** setCustomAnimations */
    public s a(int enter, int exit, int popEnter, int popExit)
    {
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    /** setCustomAnimations */
    public s a(int enter, int exit)
    {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    /** add */
    public s a(int containerViewId, i fragment)
    {
        transaction.add(containerViewId, fragment);
        return this;
    }

    /** replace */
    public s b(int containerViewId, i fragment)
    {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    /** commit */
    public int b()
    {
        return transaction.commit();
    }
}
