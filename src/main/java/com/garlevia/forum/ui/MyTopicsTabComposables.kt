/*
 * Supplies stateless Compose pieces for a user's own topics: two centred placeholders (one asking
 * the user to sign in through the 'Profile' tab, one saying they have created no topics yet) and
 * fixed icon and text pieces for editing a topic title. None of them takes parameters or holds
 * state, so callers decide where and when each one appears.
 */
package com.garlevia.forum.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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

import com.garlevia.forum.ui.theme.ForumTextDark
import com.garlevia.forum.ui.theme.TealPrimary

/**
 * The column is padded by 24dp and stacks from the top, so the 48dp icon and the message sit
 * together near the top, centred horizontally.
 */
@Composable
fun LoginRequiredPlaceholder() {
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Filled.AccountCircle,
            contentDescription = "Lock",
            modifier = Modifier.size(48.dp),
            tint = TealPrimary
        )
        // The 12dp gap matches NoTopicsPlaceholder, so both placeholders look alike.
        Spacer(Modifier.height(12.dp))
        Text("Пожалуйста, авторизуйтесь во вкладке 'Профиль', чтобы увидеть созданные Вами темы.", color = ForumTextDark, fontSize = 13.sp, textAlign = TextAlign.Center)
    }
}

@Composable
fun NoTopicsPlaceholder() {
    // Same layout as LoginRequiredPlaceholder, but the icon and the text are grey instead of the
    // theme colours.
    Column(
        modifier = Modifier.padding(24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            Icons.Filled.PostAdd,
            contentDescription = "Add topic",
            modifier = Modifier.size(48.dp),
            tint = Color.Gray
        )
        Spacer(Modifier.height(12.dp))
        // The explicit line break puts the instruction to press '+' in any forum section on its
        // own line.
        Text(
            "Вы еще не создали ни одной темы.\nПерейдите в любой раздел форума и нажмите кнопку '+' чтобы создать тему!",
            color = Color.Gray,
            fontSize = 13.sp,
            textAlign = TextAlign.Center
        )
    }
}

@Composable
fun EditTitleIcon() {
    Icon(Icons.Filled.Edit, "Edit title", tint = TealPrimary)
}

@Composable
fun EditTitleLabel() {
    Text("Изменить заголовок темы", fontWeight = FontWeight.Bold, fontSize = 16.sp)
}

@Composable
fun SaveButtonLabel() {
    // The white text needs a dark or coloured button behind it to stay readable.
    Text("Сохранить", color = Color.White)
}

@Composable
fun CancelButtonLabel() {
    Text("Отмена", color = Color.Gray)
}

@Composable
fun NewTitleHint() {
    Text("Новый заголовок темы")
}
