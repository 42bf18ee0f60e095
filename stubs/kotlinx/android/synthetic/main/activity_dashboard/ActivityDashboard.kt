// Stand-in for the Kotlin Android Extensions' synthetic views of activity_dashboard (the plugin left Kotlin).
package kotlinx.android.synthetic.main.activity_dashboard

import android.app.Activity
import androidx.viewpager2.widget.ViewPager2
import easy.cast.com.R

val Activity.pager: ViewPager2
    get() = findViewById(R.id.pager)
