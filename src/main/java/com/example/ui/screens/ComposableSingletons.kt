package com.example.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.example.ui.theme.marketplacePrimaryBlue

/**
 * Each lambda is stored once in an object val, so every caller reuses the same instance rather
 * than creating a new one on each composition.
 */
object ComposableSingletons {
  object FreightMarketplaceListAndSearchScreensKt {
      /**
       * Emits nothing; usable wherever a composable slot must be filled but should stay blank.
       */
      internal val lambda1588192798: @Composable() () -> Unit =
	@Composable {
	}

      internal val lambda812989815: @Composable() () -> Unit =
	@Composable {
	}

      internal val lambda434174872: @Composable() () -> Unit =
	@Composable {
	}

      // Centered loading indicator shown as a list item
      internal val lambda2012306540: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit =
	@Composable {
	  // The 48.dp top and bottom padding makes the row 96.dp taller than the spinner.
	  androidx.compose.foundation.layout.Box(
	    modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 48.dp),
	    contentAlignment = androidx.compose.ui.Alignment.Center,
	    content = {
	      CircularProgressIndicator(
	        color = marketplacePrimaryBlue
	      )
	    }
	  )
	}

      // Centered loading indicator shown as a list item
      internal val lambda837811923: @Composable androidx.compose.foundation.lazy.LazyItemScope.() -> Unit =
	@Composable {
	  androidx.compose.foundation.layout.Box(
	    modifier = Modifier.fillMaxWidth().padding(horizontal = 0.dp, vertical = 48.dp),
	    contentAlignment = androidx.compose.ui.Alignment.Center,
	    content = {
	      CircularProgressIndicator(
	        color = marketplacePrimaryBlue
	      )
	    }
	  )
	}
  }
}
