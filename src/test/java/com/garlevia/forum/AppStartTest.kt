/*
 * Starts MainActivity on a 360x640dp xhdpi screen with native graphics. It waits until the
 * all-topics list from ForumStub's server shows a known title, prints every text in the unmerged
 * semantics tree, and saves a PNG of the window. It then checks that three topics from different
 * categories appear top to bottom in the expected order.
 */
package com.garlevia.forum

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see README): MainActivity against the stand-in, printing the texts on its
 * screen and writing target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStartTest {
    @get:Rule(order = 0) val stub = StubRule()
    /**
     * Order 1 runs the activity launch after StubRule's reset at order 0, which is the order
     * StubRule requires.
     */
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun allTopicsListsTheStandInsTopicsNewestReplyFirst() {
        rule.waitForText("Продам ноутбук")
        rule.waitForIdle()
        println("== Texts on the screen ==")
        // useUnmergedTree = true keeps each Text node separate, so every string is printed on its
        // own rather than merged into a parent's label.
        texts(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach(::println)
        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's size. At xhdpi (2x), 360x640dp is 720x1280 px.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The relative path resolves against the working directory; FileOutputStream throws if the
        // target directory does not exist.
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== Screen written to target/start-screen.png ==")

        // Three categories' newest topics, merged and ordered by their last reply.
        val tops = listOf("Продам ноутбук", "Kotlin или Java?", "Запуск мобильного приложения")
            .map { rule.onNodeWithText(it).fetchSemanticsNode().boundsInRoot.top }
        // A smaller top is higher on screen, so strictly rising tops prove the listed order.
        assertTrue("order: $tops", tops[0] < tops[1] && tops[1] < tops[2])
    }

    /**
     * Collects Text values depth-first, a node's own texts before its children's, so the printed
     * order follows the tree.
     */
    private fun texts(node: SemanticsNode): List<String> =
        (node.config.getOrNull(SemanticsProperties.Text)?.map { it.text } ?: emptyList()) +
            node.children.flatMap { texts(it) }
}
