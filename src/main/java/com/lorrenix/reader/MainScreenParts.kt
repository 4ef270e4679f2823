/*
 * Compose building blocks for the magazine library screen: the top bar, a painted backdrop, the
 * new-editions banner body, the device-id settings panel, per-tab empty messages and the catalog
 * and shelf cards. Every piece draws only from its parameters and reports taps through the
 * callbacks it is given. MagazineCard is the only piece that keeps state: whether its menu is
 * open, and the cover bitmap it decoded from disk. The shared navy and gold colours come from the
 * theme file.
 */
package com.lorrenix.reader

import android.graphics.BitmapFactory
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorrenix.reader.net.LicenseApiService.CatalogItem
import com.lorrenix.reader.ui.theme.goldAccent
import com.lorrenix.reader.ui.theme.navyPrimary

/**
 * Translucent top bar: drawer menu, title, the activation action when one is given, refresh.
 */
@Composable
internal fun GlassmorphicTopBar(title: String, onMenuClick: () -> Unit, onActivate: (() -> Unit)?, onRefresh: () -> Unit) {
    // Background comes before statusBarsPadding, so the translucent white also covers the status
    // bar inset, and the 64dp height applies below that inset.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White.copy(alpha = 0.85f))
            .statusBarsPadding()
            .height(64.dp)
            .padding(horizontal = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onMenuClick) { Icon(Icons.Default.Menu, contentDescription = "Menu", tint = navyPrimary) }
        // weight(1f) lets the title take the leftover width, which pushes the action buttons to
        // the end. The heading semantics let tests tell this title apart from the same text used
        // elsewhere.
        Text(
            title, modifier = Modifier.weight(1f).semantics { heading() }, color = navyPrimary,
            fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge, maxLines = 1
        )
        // A null callback hides the button entirely instead of showing a disabled one.
        if (onActivate != null) {
            IconButton(onClick = onActivate) { Icon(Icons.Default.Add, contentDescription = "Aktivasi", tint = goldAccent) }
        }
        // The content descriptions here are how tests find the Menu, Aktivasi and Muat ulang
        // buttons.
        IconButton(onClick = onRefresh) { Icon(Icons.Default.Refresh, contentDescription = "Muat ulang", tint = navyPrimary) }
    }
}

// Soft gold and navy circles behind the screen's content.
@Composable
internal fun AtmosphericBackground() {
    // Radii scale with the canvas width. On a 360px-wide canvas, the gold circle has radius 216
    // around the top-right corner and the navy one has radius 180 around the bottom-left corner,
    // so only quarter sections of each show.
    Canvas(Modifier.fillMaxSize()) {
        drawCircle(goldAccent.copy(alpha = 0.08f), radius = size.width * 0.6f, center = Offset(size.width, 0f))
        drawCircle(navyPrimary.copy(alpha = 0.05f), radius = size.width * 0.5f, center = Offset(0f, size.height))
    }
}

// Body of the shelf's banner for catalog items not in the library.
@Composable
internal fun NewEditionsContent(newCatalogItems: List<CatalogItem>) {
    Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(24.dp), tint = Color(0xFF2E7D32))
        Spacer(modifier = Modifier.width(8.dp))
        Column {
            Text("EDISI BARU TERSEDIA", color = Color(0xFF2E7D32), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // joinToString uses ", " between names. For example, ["Ibda Delta", "Ibda Zeta"]
            // becomes "Ibda Delta, Ibda Zeta · ketuk untuk melihat katalog".
            Text(
                newCatalogItems.joinToString { it.productName } + " · ketuk untuk melihat katalog",
                color = Color(0xFF333333), fontSize = 13.sp
            )
        }
    }
}

/**
 * Read-only panel for the device id the caller passes in; nothing here reads or changes the id.
 */
@Composable
internal fun SettingsView(deviceId: String) {
    Column(modifier = Modifier.fillMaxWidth().padding(20.dp)) {
        Text("ID PERANGKAT", color = goldAccent, fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall)
        Spacer(Modifier.height(4.dp))
        Text(deviceId, color = navyPrimary, style = MaterialTheme.typography.bodyLarge)
        Spacer(Modifier.height(8.dp))
        Text("Dikirim bersama kode lisensi saat aktivasi.", color = Color.Gray, fontSize = 13.sp)
    }
}

// One message per tab; 100 stands for the empty catalog.
@Composable
internal fun EmptyStateView(activeNavIndex: Int) {
    // Any index other than 100, 2 or 3 falls to the shelf message, for example 0.
    val message = when (activeNavIndex) {
        100 -> "Katalog belum tersedia."
        2 -> "Tidak ada majalah yang cocok."
        3 -> "Belum ada majalah yang diarsipkan."
        else -> "Rak masih kosong. Aktivasi majalah untuk mulai membaca."
    }
    // fillMaxSize centres the message in whatever space the caller leaves, not just the text's own
    // width.
    Box(modifier = Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        Text(message, color = navyPrimary.copy(alpha = 0.6f), textAlign = TextAlign.Center)
    }
}

/**
 * Catalog card: owned items offer reading (onDownloadClick), the others the buy options.
 */
@Composable
internal fun CatalogItemCard(item: CatalogItem, isDownloaded: Boolean, onBuyClick: (CatalogItem) -> Unit, onDownloadClick: () -> Unit) {
    Card(shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        // A 0.75 ratio makes the placeholder 200dp tall on a 150dp-wide card. A catalog item
        // carries no image, so only the icon is drawn.
        Box(
            modifier = Modifier.fillMaxWidth().aspectRatio(0.75f).background(navyPrimary),
            contentAlignment = Alignment.Center
        ) {
            Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(40.dp), tint = goldAccent)
        }
        Column(modifier = Modifier.padding(12.dp)) {
            Text(item.productName, color = navyPrimary, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(8.dp))
            // isDownloaded decides between the two buttons. "Beli" passes the item itself so the
            // caller knows which product to offer, while "Baca" relies on the caller's own
            // closure.
            if (isDownloaded) {
                Button(onClick = onDownloadClick, modifier = Modifier.fillMaxWidth()) { Text("Baca") }
            } else {
                OutlinedButton(onClick = { onBuyClick(item) }, modifier = Modifier.fillMaxWidth()) { Text("Beli") }
            }
        }
    }
}

/**
 * Shelf card: the cover decoded from the thumbnail file at coverUrl (a placeholder while it is
 * empty), title, edition and volume, and a menu to archive or delete.
 */
@Composable
internal fun MagazineCard(
    magazine: MagazineUiModel,
    onClick: () -> Unit,
    onToggleArchive: (MagazineUiModel) -> Unit,
    onDelete: (MagazineUiModel) -> Unit
) {
    // Remembered per card; the same state object is handed to the menu content below.
    val showMenu = remember { mutableStateOf(false) }
    // Keyed on the path, so the file is decoded once per path and again when the path changes, for
    // example from empty to a thumbnail that was written later. decodeFile gives null for a
    // missing or unreadable file, which falls back to the placeholder. Decoding runs during
    // composition.
    val cover = remember(magazine.coverUrl) {
        if (magazine.coverUrl.isEmpty()) null else BitmapFactory.decodeFile(magazine.coverUrl)?.asImageBitmap()
    }
    Card(onClick = onClick, shape = RoundedCornerShape(16.dp), colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Box(modifier = Modifier.fillMaxWidth().aspectRatio(0.72f).background(navyPrimary), contentAlignment = Alignment.Center) {
            if (cover != null) {
                // The "Sampul <title>" description is what the shelf tests look for to check
                // whether a cover is shown. Crop fills the 0.72 box at the cost of trimming edges.
                Image(cover, contentDescription = "Sampul ${magazine.title}", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            } else {
                Icon(Icons.Default.Star, contentDescription = null, modifier = Modifier.size(40.dp), tint = goldAccent)
            }
        }
        Row(modifier = Modifier.padding(start = 12.dp, top = 4.dp, bottom = 4.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(modifier = Modifier.weight(1f)) {
                Text(magazine.title, color = navyPrimary, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis)
                // For example, edition "Edisi Digital" and volume "VOL 1" give "Edisi Digital ·
                // VOL 1".
                Text("${magazine.edition} · ${magazine.volume}", color = Color.Gray, fontSize = 12.sp)
            }
            // The Box wraps both the button and the menu so the DropdownMenu is anchored to the
            // button.
            Box {
                IconButton(onClick = { showMenu.value = true }) {
                    Icon(Icons.Default.MoreVert, contentDescription = "Opsi ${magazine.title}")
                }
                DropdownMenu(expanded = showMenu.value, onDismissRequest = { showMenu.value = false }) {
                    // The call returns a function, which is then applied to the menu's column
                    // scope (this). showMenu is passed so the menu content shares the card's open
                    // state.
                    MagazineGridItemMenuContent(onToggleArchive, magazine, onDelete, showMenu)(this)
                }
            }
        }
    }
}
