package easy.cast.com;

import android.os.Handler;

/**
 * Creates a Handler in a static main and posts an empty Runnable with a 3000 ms delay.
 */
public class Test {
    public static void main(String []d)
    {
      Handler handler= new Handler();
      handler.postDelayed(new Runnable() {
          @Override
          public void run() {

          }
       }, 3000);

    }
}
