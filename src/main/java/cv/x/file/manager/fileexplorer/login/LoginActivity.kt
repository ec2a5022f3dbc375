/*
 * Login screen that checks the email and password fields before opening MainActivity, and shows
 * onboarding pages in a ViewPager2 with a row of indicator dots. onCreate must run first, because
 * it binds the lateinit fields that the button handlers, the validators and the page callback all
 * read. Each page change redraws every dot.
 */
package cv.x.file.manager.fileexplorer.login

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.textfield.TextInputLayout
import cv.x.file.manager.fileexplorer.R
import cv.x.file.manager.fileexplorer.activities.MainActivity
import onboarding.OnBoardingAdapter
import validation.Validator

class LoginActivity : AppCompatActivity() {
    lateinit var indicContainer: LinearLayout
    lateinit var email: TextInputLayout
    lateinit var pwd: TextInputLayout
    /**
     * Because && short-circuits, an invalid email shows only the email toast and the password is
     * not checked. MainActivity starts only when both checks pass.
     */
    fun getStartBtn(v: View) {
        if (isEmailValid() && isPasswordValid()) {
            Toast.makeText(this, "Valid", Toast.LENGTH_SHORT).show()
            startActivity(Intent(this, MainActivity::class.java))
        }
    }

    fun gmailBtn(v: View) {
        Toast.makeText(this, "Google Account", Toast.LENGTH_SHORT).show()
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // The !! makes a missing view id fail here, at startup, rather than later in a handler.
        email = findViewById(R.id.email)!!
        pwd = findViewById(R.id.pwd)!!
        indicContainer = findViewById(R.id.indicator)!!
        val viewPager2 = findViewById<ViewPager2>(R.id.viewPager2)!!
        val viewPagerAdapter = OnBoardingAdapter()
        viewPager2.setAdapter(viewPagerAdapter)
        // Keep the page indicator in sync with the selected page
        viewPager2.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // The selected position decides which dot gets the selected drawable.
            override fun onPageSelected(position: Int) {
                updateIndicator(position)
                super.onPageSelected(position)
            }
        })

    }
    /**
     * Returns false with the same toast whether the layout has no EditText or Validator rejects
     * the text.
     */
    private fun isEmailValid(): Boolean{
        return if(email.editText != null){
            if(Validator.isValidEmail(email.editText!!.text.toString())){
                true
            }else{
                Toast.makeText(this, "Invalid Email", Toast.LENGTH_SHORT).show()
                false
            }
        }else{
            Toast.makeText(this, "Invalid Email", Toast.LENGTH_SHORT).show()
            false
        }
    }
    private fun isPasswordValid(): Boolean{
        return if(pwd.editText != null){
            if(Validator.isValidPassword(pwd.editText!!.text.toString())){
                true
            }else{
                Toast.makeText(this, "Invalid Password", Toast.LENGTH_SHORT).show()
                false
            }
        }else{
            Toast.makeText(this, "Invalid Password", Toast.LENGTH_SHORT).show()
            false
        }
    }
    /**
     * Every child of indicContainer must be an ImageView, or the cast throws. With three dots and
     * position 1, child 1 gets circle and children 0 and 2 get unsel_circle. A position past the
     * last child leaves all dots unselected.
     */
    private fun updateIndicator(position: Int) {
        for (i in 0 until indicContainer.childCount) {
            val imageView = indicContainer.getChildAt(i) as ImageView
            if (i == position) {
                imageView.setImageResource(R.drawable.circle)
            } else {
                imageView.setImageResource(R.drawable.unsel_circle)
            }
        }
    }
}
