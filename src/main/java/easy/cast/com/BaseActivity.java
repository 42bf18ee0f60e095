/*
 * Declares an AppCompatActivity subclass that adds no members of its own.
 */
package easy.cast.com;

import androidx.appcompat.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
