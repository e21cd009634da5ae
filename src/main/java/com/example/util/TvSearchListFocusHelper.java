/*
 * Makes a toolbar SearchView and a ListView usable with D-pad keys and Enter. Opening the search,
 * by menu click, icon key or expansion, records a timestamp and focuses the inner text field after
 * 120 ms. Each text change is forwarded to FilterCallback. Enter, D-pad down, submit and IME
 * actions move focus to the list's first row. Collapsing or pressing Back clears the query and
 * refocuses the list. The shared searchOpenedTime makes Enter presses within 600 ms of opening do
 * nothing, so the key press that opened the search does not also close it. setupSearch wires all
 * of this and is the entry point.
 */
package com.example.util;

import android.app.Activity;
import android.graphics.Color;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.galrino.cimodrama.R;

public class TvSearchListFocusHelper {

    /**
     * Receives every query text change, including the empty string that results when a collapse
     * clears the query, so the callback can restore the full list.
     */
    public interface FilterCallback {
        void onFilter(String query);
    }

    private final Activity activity;
    private final Toolbar toolbar;
    private final ListView listView;
    private final FilterCallback filterCallback;

    /**
     * Set in openSearch and again in the expand listener. It is read only by the Enter branch of
     * the key listener in setupSearch.
     */
    private long searchOpenedTime = 0L;

    public TvSearchListFocusHelper(Activity activity, Toolbar toolbar, ListView listView, FilterCallback filterCallback) {
        this.activity = activity;
        this.toolbar = toolbar;
        this.listView = listView;
        this.filterCallback = filterCallback;
    }

    /**
     * The focus change is posted so it runs after any pending layout or adapter change on the
     * list. Row 0 is selected only when the adapter has items, so an empty result leaves focus on
     * the list with no row selected.
     */
    public void requestFocusFirstItem() {
        if (listView == null) return;

        listView.post(() -> {
            try {
                listView.setFocusable(true);
                listView.setFocusableInTouchMode(true);
                listView.requestFocus();

                if (listView.getAdapter() != null && listView.getAdapter().getCount() > 0) {
                    listView.setSelection(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Returns at once if either argument is null. Otherwise it starts the search collapsed and
     * iconified and styles the text field before attaching the listeners.
     */
    public void setupSearch(MenuItem searchItem, SearchView searchView) {
        if (searchItem == null || searchView == null) return;

        searchView.setInputType(InputType.TYPE_CLASS_TEXT);
        searchView.setSubmitButtonEnabled(true);
        searchView.setIconified(true);
        searchItem.collapseActionView();

        prepareSearchEditText(searchView);

        // Returning true consumes the click, so expansion always goes through openSearch and
        // records the timestamp.
        searchItem.setOnMenuItemClickListener(item -> {
            openSearch(searchItem, searchView);
            return true;
        });

        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                searchOpenedTime = System.currentTimeMillis();

                // The 120 ms delay gives the expanded action view time to attach before focus is
                // requested. The text field gets focus so typing goes into it.
                searchView.postDelayed(() -> {
                    try {
                        searchView.setFocusable(true);
                        searchView.setFocusableInTouchMode(true);
                        searchView.requestFocus();

                        EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                        if (editText != null) {
                            editText.requestFocus();
                            editText.setCursorVisible(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, 120);

                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Passing false clears the text without submitting. The text change still reaches
                // onQueryTextChange, which sends an empty query to the filter.
                searchView.setQuery("", false);
                requestFocusFirstItem();
                return true;
            }
        });

        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            // لا يُغلق البحث تلقائيًا عند فقدان التركيز.
        });

        View.OnKeyListener searchKeyListener = (v, keyCode, event) -> {
            // Only key-down events are handled, so the matching key-up falls through unconsumed.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                moveFocusFromSearchToList(searchView);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {

                // Example: search opened at t=1000 ms and Enter at t=1400 gives delta 400, which
                // is under 600, so the key is consumed and nothing happens. Enter at t=1700 gives
                // 700 and moves focus to the list.
                long delta = System.currentTimeMillis() - searchOpenedTime;
                if (delta < 600) return true;

                moveFocusFromSearchToList(searchView);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                searchItem.collapseActionView();
                requestFocusFirstItem();
                return true;
            }

            return false;
        };

        searchView.setOnKeyListener(searchKeyListener);

        // The same listener goes on the inner EditText because key events go to the focused view,
        // which is that field once search is open.
        EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (editText != null) {
            editText.setOnKeyListener(searchKeyListener);

            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_GO) {
                    moveFocusFromSearchToList(searchView);
                    return true;
                }
                return false;
            });
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                moveFocusFromSearchToList(searchView);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                if (filterCallback != null) {
                    filterCallback.onFilter(newText);
                }
                return true;
            }
        });

        prepareToolbarSearchIcon(searchItem, searchView);
    }

    private void prepareSearchEditText(SearchView searchView) {
        try {
            EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
            if (editText == null) return;

            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.setSingleLine(true);
            editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            editText.setTextColor(Color.WHITE);
            // ARGB value: white with alpha 0xCC, so the hint shows as slightly translucent white.
            editText.setHintTextColor(0xCCFFFFFF);
            editText.setCursorVisible(true);

            try {
                editText.setBackgroundResource(R.drawable.tv_search_edit_focus);
            } catch (Exception ignored) {
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted because the toolbar's menu item view with id R.id.search may not exist until the
     * toolbar has laid out. If it is not found, nothing is wired.
     */
    private void prepareToolbarSearchIcon(MenuItem searchItem, SearchView searchView) {
        if (toolbar == null) return;

        toolbar.post(() -> {
            try {
                View searchIconView = toolbar.findViewById(R.id.search);

                if (searchIconView != null) {
                    searchIconView.setFocusable(true);
                    searchIconView.setFocusableInTouchMode(true);
                    searchIconView.setClickable(true);

                    try {
                        searchIconView.setBackgroundResource(R.drawable.tv_toolbar_icon_focus);
                    } catch (Exception ignored) {
                    }

                    // Links D-pad focus both ways between the search icon and the list, so
                    // pressing up from the list reaches the icon.
                    if (listView != null) {
                        searchIconView.setNextFocusDownId(listView.getId());
                        listView.setNextFocusUpId(R.id.search);
                    }

                    searchIconView.setOnClickListener(v -> openSearch(searchItem, searchView));

                    searchIconView.setOnKeyListener((v, keyCode, event) -> {
                        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

                        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                            requestFocusFirstItem();
                            return true;
                        }

                        if (keyCode == KeyEvent.KEYCODE_ENTER
                                || keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                            openSearch(searchItem, searchView);
                            return true;
                        }

                        return false;
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The timestamp is set before expanding, and the expand listener then sets it again. Both
     * paths also post the same delayed focus request on the text field.
     */
    private void openSearch(MenuItem searchItem, SearchView searchView) {
        if (searchItem == null || searchView == null) return;

        searchOpenedTime = System.currentTimeMillis();
        try {
            searchItem.expandActionView();
            searchView.setIconified(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        searchView.postDelayed(() -> {
            try {
                searchView.setFocusable(true);
                searchView.setFocusableInTouchMode(true);
                searchView.requestFocus();

                EditText editText = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
                if (editText != null) {
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    editText.setCursorVisible(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }, 120);
    }

    /**
     * Focus is cleared from the search first so the list can take it. The query text stays, so the
     * list remains filtered.
     */
    private void moveFocusFromSearchToList(SearchView searchView) {
        try {
            if (searchView != null) {
                searchView.clearFocus();
            }

            requestFocusFirstItem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
