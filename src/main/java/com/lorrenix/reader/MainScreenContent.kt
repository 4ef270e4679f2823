/*
 * Builds the main library screen in Compose. MainScreen remembers the UI state that its parts
 * share: tab index, search text, sort order, sort-menu flag, selected catalog item and activation
 * flag. It hands those holders to a drawer, a top bar, a bottom bar and a MainScreenContent object
 * that draws the current tab. Because every part reads and writes the same holders, a click in one
 * place, such as the new-editions banner or a buy button, changes what another part shows on the
 * next recomposition. The activation and buy dialogs sit outside the scaffold and appear only
 * while their state asks for them.
 */
package com.lorrenix.reader

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.Done
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lorrenix.reader.net.LicenseApiService
import com.lorrenix.reader.ui.components.NavItem
import com.lorrenix.reader.ui.theme.goldAccent
import com.lorrenix.reader.ui.theme.navyPrimary
import com.lorrenix.reader.ui.theme.surfaceLight

/**
 * Holds the inputs for one frame of the tab area: plain data plus the state holders owned by
 * MainScreen. Callers build a new instance on each recomposition and call it with the scaffold
 * padding. Because the holders are shared, writes made here, such as the tab, sort order or buy
 * item, are seen by MainScreen and its other parts.
 */
private class MainScreenContent(
    val broadcastMessage: String?,
    val magazines: List<MagazineUiModel>,
    val catalogItems: List<LicenseApiService.CatalogItem>,
    val deviceId: String,
    val activeNavIndexDelegate: MutableIntState,
    val searchQueryDelegate: MutableState<String>,
    val showSortMenuDelegate: MutableState<Boolean>,
    val sortOrderDelegate: MutableState<SortOrder>,
    val buyOptionsItemDelegate: MutableState<LicenseApiService.CatalogItem?>,
    val onMagazineClick: (MagazineUiModel) -> Unit,
    val onToggleArchive: (MagazineUiModel) -> Unit,
    val onDelete: (MagazineUiModel) -> Unit,
) {
    /**
     * Picks what to draw from activeNavIndex. Index 2 shows the search field. Indexes 0 and 3 show
     * the header with the sort menu, and 0 can also show the new-editions banner. Index 1 shows
     * the catalog grid and index 4 shows settings. Every index except 1 and 4 falls through to the
     * filtered library grid.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // Delegating to the MutableState holders makes each read subscribe this composable to
        // changes, and each write update the state that MainScreen and the other parts read.
        var activeNavIndex by activeNavIndexDelegate
        var searchQuery by searchQueryDelegate
        var showSortMenu by showSortMenuDelegate
        var sortOrder by sortOrderDelegate
        var buyOptionsItem by buyOptionsItemDelegate

        // The background is applied before the padding, so the surface colour also fills the area
        // under the bars. Only the children are inset by the scaffold padding.
        Box(modifier = Modifier.fillMaxSize().background(surfaceLight).padding(padding)) {
            // Box stacks its children in order, so this is drawn first and sits behind the column
            // below.
            AtmosphericBackground()

            // ── Main Column ───────────────────────────────────────────────────
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {

                // ── Broadcast Banner ──────────────────────────────────────────
                if (!broadcastMessage.isNullOrBlank()) {
                    // The banner is skipped when broadcastMessage is null, empty or only
                    // whitespace, so a blank broadcast takes no space.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFFFFF3E0)
                        ),
                        border = BorderStroke(1.dp, Color(0xFFE65100))
                    ) {
                        BroadcastContent(message = broadcastMessage)
                    }
                }

                // ── Place Search Bar FIRST (if search tab) ────────────────────
                if (activeNavIndex == 2) {
                    val searchColors = OutlinedTextFieldDefaults.colors(
                        focusedContainerColor = Color.White.copy(alpha = 0.9f),
                        unfocusedContainerColor = Color.White.copy(alpha = 0.7f),
                        focusedBorderColor = goldAccent,
                        unfocusedBorderColor = navyPrimary.copy(alpha = 0.2f)
                    )

                    // Each keystroke writes searchQuery, which recomposes this object and
                    // refilters displayList below. The text stays in MainScreen's state after
                    // leaving this tab, so a non-empty query still narrows the Home and Archive
                    // grids.
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = { searchQuery = it },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp),
                        placeholder = { Text("Cari majalah...") },
                        leadingIcon = { Icon(Icons.Default.Search, contentDescription = null) },
                        shape = RoundedCornerShape(16.dp),
                        colors = searchColors
                    )
                } else if (activeNavIndex == 0 || activeNavIndex == 3) { // Only for Home and Archive
                    // ── NEW EDITIONS BANNER ───────────────────────────────────────
                    if (activeNavIndex == 0) {
                        // Catalog items not yet in the library
                        val ownedTitles = magazines.map { it.title }
                        // The match is exact and case-sensitive, on library title against catalog
                        // productName. For example, library titles ["A"] and catalog names ["A",
                        // "B"] leave only "B", so the banner shows one item.
                        val newCatalogItems = catalogItems.filter { it.productName !in ownedTitles }
                        if (newCatalogItems.isNotEmpty()) {
                            // Shown only when at least one catalog item has no library title equal
                            // to its name. Tapping it only switches the shared tab index to the
                            // catalog. No item is preselected.
                            Card(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp, vertical = 8.dp)
                                    .clickable { activeNavIndex = 1 }, // Jump to Catalog tab
                                colors = CardDefaults.cardColors(
                                    containerColor = Color(0xFFE8F5E9)
                                ),
                                border = BorderStroke(1.dp, Color(0xFF2E7D32))
                            ) {
                                NewEditionsContent(newCatalogItems = newCatalogItems)
                            }
                        }
                    }

                    // ── Header for Library/New Editions ────────────────────────
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 20.dp, vertical = 16.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Bottom
                    ) {
                        Column {
                            Text(
                                "KOLEKSI DIGITAL", color = goldAccent,
                                fontWeight = FontWeight.Bold, letterSpacing = 2.sp,
                                style = MaterialTheme.typography.labelSmall
                            )
                            Spacer(Modifier.height(4.dp))
                            // The title depends only on whether this is Home (0) or Archive (3),
                            // the two tabs that reach this row.
                            Text(
                                text = if (activeNavIndex == 0) "Edisi Terbaru" else "Diarsipkan",
                                color = navyPrimary, fontWeight = FontWeight.Bold,
                                style = MaterialTheme.typography.headlineLarge
                            )
                        }

                        // Sort Menu
                        Box {
                            // The chip is always drawn unselected and acts only as the anchor and
                            // toggle for the menu. Its label mirrors the current sortOrder, which
                            // also applies on the search tab, where this chip is not shown.
                            FilterChip(
                                selected = false,
                                onClick = { showSortMenu = !showSortMenu },
                                label = {
                                    Text(
                                        when (sortOrder) {
                                            SortOrder.NEWEST -> "Terbaru"
                                            SortOrder.OLDEST -> "Terlama"
                                            SortOrder.AZ -> "A-Z"
                                        }
                                    )
                                },
                                trailingIcon = { Icon(Icons.Default.ArrowDropDown, contentDescription = null) },
                                shape = RoundedCornerShape(20.dp),
                                colors = FilterChipDefaults.filterChipColors(
                                    containerColor = Color.White.copy(alpha = 0.9f),
                                    labelColor = navyPrimary
                                ),
                                border = FilterChipDefaults.filterChipBorder(
                                    enabled = true,
                                    selected = false,
                                    borderColor = goldAccent.copy(alpha = 0.3f)
                                )
                            )
                            // Placed in the same Box as the chip so the menu opens against it.
                            // Tapping outside only closes the menu and leaves sortOrder unchanged.
                            DropdownMenu(
                                expanded = showSortMenu,
                                onDismissRequest = { showSortMenu = false }
                            ) {
                                // Each item sets the order and closes the menu in the same click,
                                // so the grid resorts as soon as the menu disappears.
                                DropdownMenuItem(
                                    text = { Text("Terbaru") },
                                    onClick = { sortOrder = SortOrder.NEWEST; showSortMenu = false }
                                )
                                DropdownMenuItem(
                                    text = { Text("Terlama") },
                                    onClick = { sortOrder = SortOrder.OLDEST; showSortMenu = false }
                                )
                                DropdownMenuItem(
                                    text = { Text("A-Z") },
                                    onClick = { sortOrder = SortOrder.AZ; showSortMenu = false }
                                )
                            }
                        }
                    }
                }

                // ── Content Grid (handles "All", "Catalog", "Search", "Settings") ─────────
                when {
                    // Settings gets only the device id and draws neither a header nor the search
                    // field.
                    activeNavIndex == 4 -> SettingsView(deviceId = deviceId)

                    activeNavIndex == 1 -> {
                        // ── KATALOG TAB ───────────────────────────────────────────
                        if (catalogItems.isEmpty()) {
                            // The empty catalog passes 100 rather than the current index, 1.
                            EmptyStateView(activeNavIndex = 100)
                        } else {
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(2),
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(16.dp, 4.dp),
                                verticalArrangement = Arrangement.spacedBy(14.dp),
                                horizontalArrangement = Arrangement.spacedBy(14.dp)
                            ) {
                                // Compose requires these keys to be unique among the items, so
                                // productCode must not repeat in catalogItems. Downloaded state is
                                // matched by library id against productCode, not by title as in
                                // the banner above.
                                items(catalogItems, key = { it.productCode }) { catalogItem ->
                                    val isDownloaded = magazines.any { it.id == catalogItem.productCode }
                                    // Buying stores the item in the shared holder, and MainScreen
                                    // opens BuyOptionsDialog from it. Downloading opens the
                                    // library entry with the same id. If there is no such entry,
                                    // the click does nothing.
                                    CatalogItemCard(
                                        item = catalogItem,
                                        isDownloaded = isDownloaded,
                                        onBuyClick = { buyOptionsItem = catalogItem },
                                        onDownloadClick = {
                                            val mag = magazines.find { it.id == catalogItem.productCode }
                                            mag?.let { onMagazineClick(it) }
                                        }
                                    )
                                }
                            }
                        }
                    }

                    else -> {
                        // ── HOME, LIBRARY, & SEARCH RESULTS ──────────────────────
                        val isArchivedTab = activeNavIndex == 3
                        // Filters by search text, then by archive flag, then sorts. An empty query
                        // matches every title. Tabs 0 and 2 keep only non-archived magazines, and
                        // tab 3 keeps only archived ones. For example, on the search tab with
                        // query "pa", a non-archived "Papua" stays and an archived "Pasar" is
                        // dropped.
                        val displayList = magazines
                            .filter { it.title.contains(searchQuery, ignoreCase = true) }
                            .filter { it.originalData.isArchived == isArchivedTab }
                            .let { list ->
                                when (sortOrder) {
                                    // These sorts are stable, so magazines added at the same time
                                    // keep their incoming order.
                                    SortOrder.NEWEST -> list.sortedByDescending { it.dateAdded }
                                    SortOrder.OLDEST -> list.sortedBy { it.dateAdded }
                                    // Uses String's natural order, which is case-sensitive, so
                                    // "Zebra" sorts before "apple".
                                    SortOrder.AZ -> list.sortedBy { it.title }
                                }
                            }

                        // Receives the current index (0, 2 or 3), so an empty result is drawn per
                        // tab. That covers both an empty library and a query that matches nothing.
                        if (displayList.isEmpty()) {
                            EmptyStateView(activeNavIndex = activeNavIndex)
                        } else {
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(2),
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(16.dp, 4.dp),
                                verticalArrangement = Arrangement.spacedBy(14.dp),
                                horizontalArrangement = Arrangement.spacedBy(14.dp)
                            ) {
                                // Library ids are the grid keys, so they must be unique. Each card
                                // calls back with its own magazine, and MainScreen's callbacks do
                                // the actual work.
                                items(displayList, key = { it.id }) { mag ->
                                    MagazineCard(
                                        magazine = mag,
                                        onClick = { onMagazineClick(mag) },
                                        onToggleArchive = { onToggleArchive(mag) },
                                        onDelete = { onDelete(mag) }
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * The library screen: a drawer and a scaffold with the top bar, the tab bar and the current tab,
 * plus the activation and buy-options dialogs. It owns the state its parts share.
 */
@Composable
fun MainScreen(
    myLibrary: List<MagazineUiModel>,
    catalog: List<LicenseApiService.CatalogItem>,
    broadcastMessage: String?,
    onActivate: (String, (String) -> Unit, (String) -> Unit) -> Unit,
    onOpenMagazine: (MagazineUiModel) -> Unit,
    onToggleArchive: (MagazineUiModel) -> Unit,
    onDelete: (MagazineUiModel) -> Unit,
    deviceId: String,
    onRefresh: () -> Unit
) {
    // These holders use remember, so they survive recomposition but start over when MainScreen
    // leaves composition or the activity is recreated. The tab starts at 0 and the sort at NEWEST.
    val activeNavIndex = remember { mutableIntStateOf(0) }
    val searchQuery = remember { mutableStateOf("") }
    val showSortMenu = remember { mutableStateOf(false) }
    val sortOrder = remember { mutableStateOf(SortOrder.NEWEST) }
    // A non-null item means the buy dialog is open. Setting it back to null closes it.
    val buyOptionsItem = remember { mutableStateOf<LicenseApiService.CatalogItem?>(null) }
    val showActivationDialog = remember { mutableStateOf(false) }
    // The drawer state and coroutine scope go to both the drawer and the top bar, so both work on
    // the same drawer instance.
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    // Tabs 0 to 3; settings (4) is reached through the drawer.
    val navItems = listOf("Rak" to Icons.Default.Home, "Katalog" to Icons.Default.ShoppingCart, "Cari" to Icons.Default.Search, "Arsip" to Icons.Default.Done)
        .mapIndexed { index, (label, icon) -> NavItem(label, icon, activeNavIndex.intValue == index) }

    // The drawer content gets the tab holder, so a choice made there changes the same index the
    // bottom bar and content read.
    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = { ModalDrawerSheet { DrawerSheetContent(activeNavIndex, scope, drawerState) } }
    ) {
        // MainScreenContent takes its constructor arguments by position. If the parameter order
        // changes, this call must change with it, because several neighbouring arguments share a
        // type and a swap could still compile.
        Scaffold(
            topBar = { TopBarContent(onRefresh, activeNavIndex, scope, drawerState, showActivationDialog) },
            bottomBar = { BottomBarContent(navItems, activeNavIndex) }
        ) { padding ->
            MainScreenContent(
                broadcastMessage, myLibrary, catalog, deviceId, activeNavIndex, searchQuery, showSortMenu,
                sortOrder, buyOptionsItem, onOpenMagazine, onToggleArchive, onDelete
            )(padding)
        }
    }
    // This dialog is composed only while the flag is set. Closing it drops its remembered code and
    // result, so each opening starts empty.
    if (showActivationDialog.value) {
        ActivationDialog(onActivate) { showActivationDialog.value = false }
    }
    // The dialog is bound to the item in the holder at that moment. Dismissing it clears the
    // holder, which removes the dialog on the next recomposition.
    buyOptionsItem.value?.let { item -> BuyOptionsDialog(item) { buyOptionsItem.value = null } }
}

/**
 * Takes a licence code; the button sends it through onActivate, and the dialog then shows the
 * text that comes back (the product name on success, the error otherwise).
 */
@Composable
private fun ActivationDialog(onActivate: (String, (String) -> Unit, (String) -> Unit) -> Unit, onDismiss: () -> Unit) {
    // This state is remembered inside the dialog, so it lives only as long as the dialog is shown.
    var code by remember { mutableStateOf("") }
    // Null until onActivate calls back. After that it holds either the success text, which wraps
    // the product name in quotes, or the error text unchanged. The dialog stays open either way,
    // and only the close button or a dismiss shuts it.
    var result by remember { mutableStateOf<String?>(null) }
    // The confirm button passes the code exactly as typed, with no trimming and no check for an
    // empty value, and it stays enabled while a request is pending. Each press calls onActivate
    // again.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.title_activation)) },
        text = {
            Column {
                Text(stringResource(R.string.desc_activation))
                Spacer(Modifier.height(12.dp))
                OutlinedTextField(
                    value = code, onValueChange = { code = it }, singleLine = true,
                    label = { Text(stringResource(R.string.hint_uuid)) }
                )
                // Because result is state, a callback that sets it later recomposes the dialog and
                // shows the message below the field.
                result?.let { Text(it, modifier = Modifier.padding(top = 8.dp), color = navyPrimary) }
            }
        },
        confirmButton = {
            Button(onClick = {
                onActivate(code, { name -> result = "\"$name\" berhasil diaktivasi." }, { error -> result = error })
            }) { Text(stringResource(R.string.btn_activate)) }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Tutup") } }
    )
}

// Buy options for a catalog item: its purchase link opens outside the app.
@Composable
private fun BuyOptionsDialog(item: LicenseApiService.CatalogItem, onDismiss: () -> Unit) {
    // The context is read during composition and then captured by the click lambda below, which
    // needs it to start the activity.
    val context = LocalContext.current
    // The button first asks the system to view the item's purchaseLink through an ACTION_VIEW
    // intent, then closes the dialog, which clears MainScreen's buyOptionsItem.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Beli Majalah") },
        text = {
            Column {
                Text(item.productName, color = navyPrimary, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(8.dp))
                // No purchase happens inside the app. The user gets a licence code elsewhere and
                // enters it through the activation dialog.
                Text("Setelah membayar, masukkan kode lisensi yang Anda terima di menu Aktivasi.")
            }
        },
        confirmButton = {
            Button(onClick = {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(item.purchaseLink)))
                onDismiss()
            }) { Text("Beli Sekarang") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Tutup") } }
    )
}
