/*
 * Holds fixed pieces of composable UI for the "My topics" tab as lambdas stored in a singleton
 * object, so one instance of each is created and reused wherever it is passed. Each lambda's
 * receiver limits where it can be called: ColumnScope lambdas only inside a column-scoped slot,
 * RowScope lambdas only inside a row-scoped slot, and plain lambdas in any composable slot. Every
 * member is internal, so only code in the same module can reach them. None of them take parameters
 * or hold state.
 */
package com.example.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.PostAdd
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.example.ui.theme.ForumTextDark
import com.example.ui.theme.TealPrimary

// Static composable content used by the "My topics" tab.
object ComposableSingletonsMyTopicsTab {
    // Card content asking the user to sign in on the profile tab.
    internal val signInPromptCard: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Icons are sized at 48dp, twice the 24dp Material default, so they dominate the card;
            // contentDescription is the text accessibility services read aloud.
            Icon(
                imageVector = Icons.Filled.AccountCircle,
                contentDescription = "Lock",
                modifier = Modifier.size(48.dp),
                tint = TealPrimary
            )
            // Fixed 12dp vertical gap between icon and message, because Column adds no spacing
            // between children by default.
            Spacer(modifier = Modifier.height(12.dp))
            // TextAlign.Center is needed because the Column centers only the text block; wrapped
            // lines inside it would otherwise stay left-aligned.
            Text(
                text = "\u041f\u043e\u0436\u0430\u043b\u0443\u0439\u0441\u0442\u0430, \u0430\u0432\u0442\u043e\u0440\u0438\u0437\u0443\u0439\u0442\u0435\u0441\u044c \u0432\u043e \u0432\u043a\u043b\u0430\u0434\u043a\u0435 '\u041f\u0440\u043e\u0444\u0438\u043b\u044c', \u0447\u0442\u043e\u0431\u044b \u0443\u0432\u0438\u0434\u0435\u0442\u044c \u0441\u043e\u0437\u0434\u0430\u043d\u043d\u044b\u0435 \u0412\u0430\u043c\u0438 \u0442\u0435\u043c\u044b.",
                color = ForumTextDark,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    // Card content shown when the user has not created any topics yet.
    internal val noTopicsCard: @Composable ColumnScope.() -> Unit = {
        Column(
            modifier = Modifier.padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Gray tint here, versus the theme teal in the sign-in card, keeps the empty state
            // visually muted.
            Icon(
                imageVector = Icons.Filled.PostAdd,
                contentDescription = "Add topic",
                modifier = Modifier.size(48.dp),
                tint = Color.Gray
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The embedded \n forces a line break between the two sentences regardless of
            // available width.
            Text(
                text = "\u0412\u044b \u0435\u0449\u0435 \u043d\u0435 \u0441\u043e\u0437\u0434\u0430\u043b\u0438 \u043d\u0438 \u043e\u0434\u043d\u043e\u0439 \u0442\u0435\u043c\u044b.\n\u041f\u0435\u0440\u0435\u0439\u0434\u0438\u0442\u0435 \u0432 \u043b\u044e\u0431\u043e\u0439 \u0440\u0430\u0437\u0434\u0435\u043b \u0444\u043e\u0440\u0443\u043c\u0430 \u0438 \u043d\u0430\u0436\u043c\u0438\u0442\u0435 \u043a\u043d\u043e\u043f\u043d\u0443 '+' \u0447\u0442\u043e\u0431\u044b \u0441\u043e\u0437\u0434\u0430\u0442\u044c \u0442\u0435\u043c\u0443!",
                color = Color.Gray,
                fontSize = 13.sp,
                textAlign = TextAlign.Center
            )
        }
    }

    /**
     * No modifier is given, so the icon takes Material3 Icon's default 24dp size.
     */
    internal val editTitleIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Edit,
            contentDescription = "Edit title",
            tint = TealPrimary
        )
    }

    /**
     * The RowScope receiver means it can only be invoked from a row-scoped content slot; the white
     * color is fixed rather than taken from the theme.
     */
    internal val saveButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u0421\u043e\u0445\u0440\u0430\u043d\u0438\u0442\u044c",
            color = Color.White
        )
    }

    /**
     * Gray color makes this the less prominent of the two action labels next to the white save
     * label.
     */
    internal val cancelButtonText: @Composable RowScope.() -> Unit = {
        Text(
            text = "\u041e\u0442\u043c\u0435\u043d\u0430",
            color = Color.Gray
        )
    }

    /**
     * Bold 16sp makes this heading larger than the 13sp body texts used in the cards above.
     */
    internal val editTitleDialogTitle: @Composable () -> Unit = {
        Text(
            text = "\u0418\u0437\u043c\u0435\u043d\u0438\u0442\u044c \u0437\u0430\u0433\u043e\u043b\u043e\u0432\u043e\u043a \u0442\u0435\u043c\u044b",
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold
        )
    }

    /**
     * No size, color or weight is set, so the text takes its style from the enclosing
     * LocalTextStyle.
     */
    internal val newTitleLabel: @Composable () -> Unit = {
        Text(
            text = "\u041d\u043e\u0432\u044b\u0439 \u0437\u0430\u0433\u043e\u043b\u043e\u0432\u043e\u043a \u0442\u0435\u043c\u044b"
        )
    }
}
