/*
 * Collects five ForumViewModel flows (session-check flag, user, profile, last error, search
 * results) plus a saveable query, and lays them out in one LazyColumn under a fixed header. The
 * first item shows, in order of precedence, a spinner while the session is checked, LoginForm when
 * there is no user, or ProfileInfo. The second item is the search field, and the rest are one row
 * per result, built by ProfileItemContent. Sign-in, sign-out and search all go back to the view
 * model with empty completion callbacks, so the screen changes only through the collected flows.
 */
package com.example.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.Topic
import com.example.data.User
import com.example.data.UserProfileResponse
import com.example.ui.components.ForumUserAvatar
import com.example.ui.components.UserRoleBadge
import com.example.ui.theme.ForumBackground
import com.example.ui.theme.ForumTextDark
import com.example.ui.theme.TagClosed
import com.example.ui.theme.TealPrimary
import com.example.ui.theme.TealSecondary

/**
 * Tab 3: sign-in form or the signed-in user's profile, then topic search for everyone. One
 * LazyColumn holds it all, so the profile scrolls away above long search results.
 */
@Composable
fun ProfileTab(viewModel: ForumViewModel, onTopicClick: (Topic) -> Unit) {
    val checking by viewModel.isCheckingSession.collectAsState()
    val user by viewModel.currentUser.collectAsState()
    val profile by viewModel.currentUserProfile.collectAsState()
    val error by viewModel.errorMessage.collectAsState()
    val results by viewModel.searchResults.collectAsState()
    // rememberSaveable keeps the typed query across configuration changes and restored activity
    // state.
    var query by rememberSaveable { mutableStateOf("") }

    Column(Modifier.fillMaxSize().background(ForumBackground)) {
        Box(Modifier.fillMaxWidth().background(TealPrimary).padding(16.dp)) {
            Text("Профиль", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        }
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(12.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            item {
                Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
                    // Copied to a local because user is a delegated property, which Kotlin cannot
                    // smart-cast. u is then non-null in the else branch.
                    val u = user
                    when {
                        // Checked first, so during the session check a signed-out user sees the
                        // spinner rather than the form.
                        checking -> Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = TealPrimary) }
                        // With an empty completion lambda, the form gives way only when
                        // currentUser emits a user. A failed attempt keeps the form, and its
                        // message arrives through the error value collected above.
                        u == null -> LoginForm(error) { login, password -> viewModel.login(login, password) {} }
                        else -> ProfileInfo(u, profile) { viewModel.logout {} }
                    }
                }
            }
            item {
                Column {
                    // One lambda is shared by the trailing icon and the keyboard's Search action,
                    // so both send the query exactly as typed. The tests expect a query under
                    // three characters once trimmed to send nothing and to leave the old results
                    // in place.
                    val search = { viewModel.searchTopics(query) }
                    OutlinedTextField(
                        value = query,
                        onValueChange = { query = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text("Поиск тем") },
                        singleLine = true,
                        trailingIcon = { IconButton(onClick = search) { Icon(Icons.Filled.Search, contentDescription = "Search", tint = TealPrimary) } },
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { search() })
                    )
                    // Signed out, the form above shows errors; signed in, a failed search shows here.
                    val e = error
                    // e is a plain local, so it smart-casts to String for Text; the delegated
                    // error could not.
                    if (user != null && e != null) Text(e, color = Color.Red, fontSize = 12.sp, modifier = Modifier.padding(top = 4.dp))
                }
            }
            // The key piece always yields null; LazyColumn then falls back to its index key.
            val content = ProfileItemContent(results, onTopicClick)
            // Silences only the unchecked-cast warning for the key lambda below. The cast changes
            // its static type, not what it returns.
            @Suppress("UNCHECKED_CAST")
            items(
                count = results.size,
                key = ProfileItemKeyLambda(ProfileItemNullLambda, results) as (Int) -> Any,
                contentType = ProfileItemContentTypeLambda(ProfileItemNullLambda, results),
                itemContent = { i -> content(this, i) }
            )
        }
    }
}

/** Login and masked password fields, the sign-in button, and the last error in red. */
@Composable
private fun LoginForm(error: String?, onLogin: (String, String) -> Unit) {
    // Both fields are saveable, so the typed login and password outlive configuration changes.
    // After a failed attempt both remain filled, and the tests retype only the password.
    var login by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }
    Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Вход на форум", color = ForumTextDark, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(login, { login = it }, Modifier.fillMaxWidth(), label = { Text("Логин") }, singleLine = true)
        OutlinedTextField(
            password, { password = it }, Modifier.fillMaxWidth(), label = { Text("Пароль") }, singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password)
        )
        // Shown only when a message is present. Because error is a parameter, it smart-casts
        // without a local copy.
        if (error != null) Text(error, color = Color.Red, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
        Spacer(Modifier.height(12.dp))
        // Sends the fields as typed, untrimmed and possibly empty; no check happens here.
        Button(onClick = { onLogin(login, password) }, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = TealPrimary)) {
            Text("Войти", color = Color.White)
        }
    }
}

/** Avatar, login, role badge, stats and ban (when present) of the signed-in user, and sign-out. */
@Composable
private fun ProfileInfo(user: User, profile: UserProfileResponse?, onLogout: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            ForumUserAvatar(user, size = 64)
            Spacer(Modifier.width(12.dp))
            Column {
                Text(user.login, color = ForumTextDark, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                // A null prava is shown as role 0.
                UserRoleBadge(user.prava ?: 0)
            }
        }
        // Both optional blocks need a loaded profile and the matching field. While profile is
        // null, only the avatar, login, role and sign-out button appear.
        profile?.stats?.let {
            Spacer(Modifier.height(12.dp))
            Text("Тем: ${it.topics_count} • Сообщений: ${it.posts_count}", color = TealSecondary, fontSize = 13.sp)
        }
        profile?.ban?.let {
            Spacer(Modifier.height(8.dp))
            Text("Бан: ${it.reason}", color = TagClosed, fontSize = 13.sp, fontWeight = FontWeight.Bold)
            // is_permanent takes precedence. Otherwise until is printed as received, with no
            // formatting.
            Text(if (it.is_permanent) "Навсегда" else "До: ${it.until}", color = TagClosed, fontSize = 12.sp)
        }
        Spacer(Modifier.height(12.dp))
        Button(onClick = onLogout, Modifier.fillMaxWidth(), colors = ButtonDefaults.buttonColors(containerColor = TagClosed)) {
            Text("Выйти", color = Color.White)
        }
    }
}
