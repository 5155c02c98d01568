package android.support.v7.app;

/** Stand-in for the support library's ActionBar: passes each call to the framework action bar. */
public class ActionBar
{
    private final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar)
    {
        this.bar = bar;
    }

    /** setTitle */
    public void a(CharSequence title)
    {
        bar.setTitle(title);
    }

    /** setSubtitle */
    public void b(CharSequence subtitle)
    {
        bar.setSubtitle(subtitle);
    }

    /** setIcon */
    public void a(int resId)
    {
        bar.setIcon(resId);
    }

    /** setDisplayUseLogoEnabled */
    public void a(boolean useLogo)
    {
        bar.setDisplayUseLogoEnabled(useLogo);
    }

    /** setDisplayShowHomeEnabled */
    public void b(boolean showHome)
    {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    /** setDisplayHomeAsUpEnabled */
    public void c(boolean homeAsUp)
    {
        bar.setDisplayHomeAsUpEnabled(homeAsUp);
    }

    /** setDisplayShowTitleEnabled */
    public void d(boolean showTitle)
    {
        bar.setDisplayShowTitleEnabled(showTitle);
    }
}
