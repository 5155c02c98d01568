package android.support.v7.app;

/** Stand-in for the support library's AppCompatActivity under its plain name (see c). */
public class AppCompatActivity extends c
{
}
