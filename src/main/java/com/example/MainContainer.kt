/*
 * Builds the app's root screen. It is a scaffold with a four-item bottom bar, and a content box
 * that shows a composable chosen by an integer tab index. Bar clicks set that index, and for the
 * first two items they also set a Screen value. One ForumViewModel is obtained here and passed to
 * every tab, so all tabs share its state. Tabs 0 and 1 both render ForumViews and differ only by
 * the Screen they set. Topic clicks in tabs 2 and 3 load the topic, set a TopicView screen and
 * switch to tab 0 so that ForumViews shows it.
 */
package com.example

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.List
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.ui.ForumViewModel
import com.example.ui.ForumViews
import com.example.ui.MyTopicsTab
import com.example.ui.ProfileTab
import com.example.ui.Screen
import com.example.ui.theme.TealPrimary

@Composable
fun MainContainer() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the same
    // object survives recomposition and is handed to all four tabs.
    val viewModel: ForumViewModel = viewModel()
    // Selected bar item and the key of the when block below. Only 0 to 3 are ever assigned.
    // remember keeps it across recompositions, but not across configuration changes.
    var selectedTab by remember { mutableIntStateOf(0) }
    // Screen passed to ForumViews. It keeps its value while tabs 2 or 3 are showing, and is only
    // overwritten by the first two bar items, by ForumViews itself, or by a topic click.
    var currentScreen by remember { mutableStateOf<Screen>(Screen.AllTopics) }

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            NavigationBar(
                containerColor = Color.White,
                tonalElevation = 8.dp
            ) {
                // Tapping here always resets currentScreen to AllTopics, even if a topic was open
                // under tab 0.
                NavigationBarItem(
                    selected = selectedTab == 0,
                    onClick = {
                        selectedTab = 0
                        currentScreen = Screen.AllTopics
                    },
                    icon = { Icon(Icons.Filled.List, contentDescription = "All Topics") },
                    label = { Text("All Topics") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = TealPrimary,
                        selectedTextColor = TealPrimary,
                        indicatorColor = TealPrimary.copy(alpha = 0.15f)
                    )
                )
                // Tapping here always resets currentScreen to Sections. Tab 1 therefore shares
                // ForumViews with tab 0, but starts from a different screen.
                NavigationBarItem(
                    selected = selectedTab == 1,
                    onClick = {
                        selectedTab = 1
                        currentScreen = Screen.Sections
                    },
                    icon = { Icon(Icons.Filled.Settings, contentDescription = "Sections") },
                    label = { Text("Sections") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = TealPrimary,
                        selectedTextColor = TealPrimary,
                        indicatorColor = TealPrimary.copy(alpha = 0.15f)
                    )
                )
                // loadMyTopics runs on every tap, including when tab 2 is already selected.
                // currentScreen is left unchanged.
                NavigationBarItem(
                    selected = selectedTab == 2,
                    onClick = {
                        selectedTab = 2
                        viewModel.loadMyTopics()
                    },
                    icon = { Icon(Icons.Filled.Email, contentDescription = "My Threads") },
                    label = { Text("My Threads") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = TealPrimary,
                        selectedTextColor = TealPrimary,
                        indicatorColor = TealPrimary.copy(alpha = 0.15f)
                    )
                )
                // Only the index changes here. ProfileTab reads from the shared view model.
                NavigationBarItem(
                    selected = selectedTab == 3,
                    onClick = { selectedTab = 3 },
                    icon = { Icon(Icons.Filled.Person, contentDescription = "Profile") },
                    label = { Text("Profile") },
                    colors = NavigationBarItemDefaults.colors(
                        selectedIconColor = TealPrimary,
                        selectedTextColor = TealPrimary,
                        indicatorColor = TealPrimary.copy(alpha = 0.15f)
                    )
                )
            }
        }
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
            // There is no else branch, so an index outside 0 to 3 would leave the box empty.
            when (selectedTab) {
                // initialTab receives 0 or 1. onScreenChange lets ForumViews replace currentScreen
                // while selectedTab stays the same.
                0, 1 -> {
                    // Tabs 0 and 1 both use ForumViews
                    ForumViews(
                        viewModel = viewModel,
                        initialTab = selectedTab,
                        currentScreen = currentScreen,
                        onScreenChange = { currentScreen = it }
                    )
                }
                2 -> {
                    // The load is requested first, then the screen and tab are set. selectedTab is
                    // assigned directly rather than through tab 0's onClick, because that handler
                    // would overwrite the TopicView with AllTopics.
                    MyTopicsTab(
                        viewModel = viewModel,
                        onTopicClick = { topic ->
                            viewModel.loadTopic(topic.id, 1)
                            currentScreen = Screen.TopicView(topic.id, topic.title)
                            selectedTab = 0 // Switch back to tab 0 so the topic view is shown
                        }
                    )
                }
                3 -> {
                    // Profile topic clicks use the same steps as tab 2, so both tabs open a topic
                    // the same way through ForumViews under tab 0.
                    ProfileTab(
                        viewModel = viewModel,
                        onTopicClick = { topic ->
                            viewModel.loadTopic(topic.id, 1)
                            currentScreen = Screen.TopicView(topic.id, topic.title)
                            selectedTab = 0
                        }
                    )
                }
            }
        }
    }
}
