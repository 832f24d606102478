/*
 * Activity that only runs the base onCreate, setting no layout and holding no state.
 */
package com.tallatia.mobile.onboardingsdk.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class OnboardingPermissionsActivity : AppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
    }
}
