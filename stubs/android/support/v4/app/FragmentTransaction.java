package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentTransaction: wraps the framework one. The
 * project's res/anim files are animators, so custom animations pass straight through.
 */
public class FragmentTransaction
{
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction)
    {
        this.transaction = transaction;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit)
    {
        transaction.setCustomAnimations(enter, exit, popEnter, popExit);
        return this;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit)
    {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment)
    {
        transaction.add(containerViewId, fragment);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment)
    {
        transaction.replace(containerViewId, fragment);
        return this;
    }

    public int commit()
    {
        return transaction.commit();
    }
}
