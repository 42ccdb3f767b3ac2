/*
 * Runs as a Hilt entry point and sets the Compose content to NavGraph, with a NavController that
 * rememberNavController keeps across recompositions.
 */
package de.valvitor

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.navigation.compose.rememberNavController
import dagger.hilt.android.AndroidEntryPoint
import de.valvitor.ui.navigation.NavGraph

@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { NavGraph(rememberNavController()) }
    }
}
