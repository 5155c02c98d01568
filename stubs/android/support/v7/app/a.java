package android.support.v7.app;

/** Stand-in for the support library's ActionBar under its obfuscated name a (see ActionBar). */
public class a extends ActionBar
{
    a(android.app.ActionBar bar)
    {
        super(bar);
    }
}
