package com.syvano.consentmodule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.syvano.consentmodule.R;
import com.google.android.material.internal.ThemeEnforcement;

import modules.ActivityBlocker;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Adapter responsible for rendering the consent UI.
 */
public class ConsentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ModuleClickListener {

    /**
     * Row view types. They must stay distinct, because onCreateViewHolder switches on them and
     * throws for any other value.
     */
    private static final int HEADER_TYPE = 1;
    private static final int BODY_TYPE = 2;
    private static final int DROP_DOWN_TYPE = 3;
    private static final int BULLET_TYPE = 4;

    private final List<ActivityBlocker> modules;
    /**
     * Both sorted maps are keyed by adapter position, filled from 0 with no gaps. That lets
     * viewTypeMapping.size() serve as the row count and lastKey() give the next free position.
     */
    private final SortedMap<Integer, ActivityBlocker> moduleMapping = new TreeMap<>();
    private final SortedMap<Integer, Integer> viewTypeMapping = new TreeMap<>();
    /**
     * Maps a bullet row's position to that bullet's index in its module's list. This same final
     * map is handed to every BulletViewHolder, and reset refills it in place.
     */
    private final Map<Integer, Integer> bulletListMapping = new HashMap<>();
    /**
     * Positions whose BODY_TYPE row shows the secondary text rather than the main body text.
     */
    private final Set<Integer> secondaryBodyMapping = new HashSet<>();
    private boolean calculated = false;

    private final LayoutInflater inflater;

    /**
     * Create a new instance of {@link ConsentAdapter}.
     * @param context The current activity context.
     * @param modules The list of all available modules to compose into the view.
     */
    @SuppressLint("RestrictedApi")
    public ConsentAdapter(Context context, List<ActivityBlocker> modules) {
        this.modules = modules;

        // Use the context as is if its theme fits, otherwise wrap it in the default theme.
        if (ThemeEnforcement.isMaterialTheme(context)
                && ThemeEnforcement.isAppCompatTheme(context)) {
            inflater = LayoutInflater.from(context);
        } else {
            inflater = LayoutInflater.from(new ContextThemeWrapper(context,
                    R.style.com_syvano_consentmodule_DefaultTheme));
        }

        // Record the layout mapping.
        setIndexes();
    }

    /**
     * Used to go a tree structure depth-wise. Allows the execution of the given consumer on the node
     * and all its children.
     *
     * @param node The current node in the tree.
     * @param childrenProvider The children provider based on the current node.
     * @param onNodeAvailable The consumer executed on each node.
     * @param <T> The type of tree to be traversed.
     */
    private <T> void forEachRecursive(T node, ChildrenProvider<T> childrenProvider,
                                      NodeConsumer<T> onNodeAvailable) {
        // Pre-order depth-first: a node is handled before its children, so a parent's rows come
        // before its children's rows. A null or empty child list ends that branch.
        onNodeAvailable.run(node);

        List<T> children = childrenProvider.getChildren(node);
        if (children == null || children.size() <= 0) {
            return;
        }

        for (T child : children) {
            forEachRecursive(child, childrenProvider, onNodeAvailable);
        }
    }

    /**
     * Similar to {@link #forEachRecursive(Object, ChildrenProvider, NodeConsumer)} but accepts a list of items.
     *
     * @param nodes The items to traverse recursively.
     * @param childrenProvider The children provider based on the current node.
     * @param onNodeAvailable The consumer executed on each node.
     * @param <T> The type of tree to be traversed.
     */
    private <T> void forEachRecursiveList(List<T> nodes, ChildrenProvider<T> childrenProvider,
                                          NodeConsumer<T> onNodeAvailable) {
        // A null list is treated as empty.
        if (nodes == null) return;
        for (T node : nodes) {
            forEachRecursive(node, childrenProvider, onNodeAvailable);
        }
    }

    /**
     * Calculates the indexes on the view for the available modules.
     */
    private void setIndexes() {
        // Every node is visited whatever its parent's visibility, since visibility is checked per
        // node. Example: a visible module with title, body, two bullets and secondary text,
        // starting at 0, gives header 0, body 1, bullets 2 and 3 (mapped to bullet 0 and 1), and
        // secondary body 4. The next module starts at 5.
        forEachRecursiveList(modules, ActivityBlocker::getChildren, module -> {
            boolean hasTitle = module.getTitle() != null && !TextUtils.isEmpty(module.getTitle().getText());
            boolean hasBody = module.getBody() != null && !TextUtils.isEmpty(module.getBody().getText());
            boolean hasSecondaryBody = module.getBody() != null && !TextUtils.isEmpty(module.getBody().getSecondaryText());
            int bulletCount = module.getBody() != null && module.getBody().getBulletPoints() != null
                    ? module.getBody().getBulletPoints().size() : 0;

            if (module.isVisible()) {
                // Rows are appended after the highest key so far, in traversal order.
                int index = getLastModuleMappingKey();

                // If it's a category.
                if (module.isCategory() && module.isExpandable()) {
                    moduleMapping.put(index, module);
                    viewTypeMapping.put(index, DROP_DOWN_TYPE);
                    index++;
                } else if (hasTitle) { // Else, if it has a title.
                    moduleMapping.put(index, module);
                    viewTypeMapping.put(index, HEADER_TYPE);
                    index++;
                }

                if (hasBody) {
                    moduleMapping.put(index, module);
                    viewTypeMapping.put(index, BODY_TYPE);
                    index++;
                }

                if (bulletCount > 0) {
                    for (int i = 0; i < bulletCount; i++) {
                        moduleMapping.put(index, module);
                        viewTypeMapping.put(index, BULLET_TYPE);
                        bulletListMapping.put(index, i);
                        index++;
                    }
                }

                // No increment is needed here. This is the module's last row, and the next module
                // reads its start from lastKey().
                if (hasSecondaryBody) {
                    moduleMapping.put(index, module);
                    viewTypeMapping.put(index, BODY_TYPE);
                    secondaryBodyMapping.add(index);
                }
            } else {
                // A hidden category still shows its drop-down row.
                if (module.isCategory() && module.isExpandable() && hasTitle) {
                    // A hidden category adds only its drop-down row, and only when titled. Its
                    // body and bullets are left out.
                    int index = getLastModuleMappingKey();

                    moduleMapping.put(index, module);
                    viewTypeMapping.put(index, DROP_DOWN_TYPE);
                }
            }
        });

        calculated = true;
    }

    /**
     * Recalculates the module mapping on the view. Executed on module expansion.
     */
    private void reset() {
        calculated = false;
        // The maps must be emptied first. setIndexes appends after the last existing key, so stale
        // entries would shift every new position.
        moduleMapping.clear();
        viewTypeMapping.clear();
        secondaryBodyMapping.clear();
        bulletListMapping.clear();
        setIndexes();
    }

    /** {@inheritDoc} */
    @Override
    public int getItemCount() {
        // setIndexes in the constructor sets the flag. Otherwise the mapping is rebuilt before
        // counting.
        if (calculated) {
            return viewTypeMapping.size();
        } else {
            reset();
            return viewTypeMapping.size();
        }
    }

    /** {@inheritDoc} */
    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case HEADER_TYPE:
                return new HeaderViewHolder(inflater.inflate(R.layout.com_syvano_consentmodule_header_item,
                        parent, false));
            case BODY_TYPE:
                return new BodyViewHolder(inflater.inflate(R.layout.com_syvano_consentmodule_body_item,
                        parent, false));
            case DROP_DOWN_TYPE:
                return new DropDownViewHolder(this,
                        inflater.inflate(R.layout.com_syvano_consentmodule_dropdown_item,
                                parent, false));
            case BULLET_TYPE:
                return new BulletViewHolder(bulletListMapping,
                        inflater.inflate(R.layout.com_syvano_consentmodule_bulleted_item,
                                parent, false));
            default:
                throw new IllegalArgumentException("Unknown type: " + viewType);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only BodyViewHolder needs the secondary flag. Every other holder type must implement
        // ModuleBoundHolder, or the cast throws ClassCastException.
        if (holder instanceof BodyViewHolder) {
            ((BodyViewHolder) holder).bindBody(moduleMapping.get(position), secondaryBodyMapping.contains(position));
        } else {
            ((ModuleBoundHolder) holder).bind(moduleMapping.get(position));
        }
    }

    /** {@inheritDoc} */
    @Override
    public int getItemViewType(int position) {
        // Throws NullPointerException for a position that has no mapped row.
        return Objects.requireNonNull(viewTypeMapping.get(position));
    }

    /**
     * Returns the key for the next module insertion.
     * @return The key after the last one, or 0 if there is none yet.
     */
    private int getLastModuleMappingKey() {
        try {
            // lastKey() throws NoSuchElementException on an empty SortedMap, which means the first
            // row goes at 0.
            return moduleMapping.lastKey() + 1;
        } catch (NoSuchElementException e) {
            // Thrown when the mapping is empty.
            return 0;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onClick(ActivityBlocker target, RecyclerView.ViewHolder clickedOn) {
        // Visibility, the count and the position are read before the toggle and reset, so the
        // notification describes the state that was on screen.
        boolean wasVisible = target.isVisible();
        int removedCount = wasVisible ? target.getExpandedCount() : target.getChildCount();
        int position = clickedOn.getAdapterPosition();

        // Switch the visibility.
        target.toggleVisibility();

        // Recalculate indexes.
        reset();

        // Inform the RecyclerView for the insertion or removal.
        if (wasVisible) {
            // The affected rows start directly below the clicked drop-down row.
            notifyItemRangeRemoved(position + 1, removedCount);
        } else {
            notifyItemRangeInserted(position + 1, removedCount);
        }
    }

    /**
     * Used to get the children of a node in a tree.
     *
     * @param <T> The type of the child and parent.
     */
    private interface ChildrenProvider<T> {
        /**
         * Retrieve the children of the provided model.
         *
         * @param model The model to retrieve the children of.
         * @return The children of the provided model.
         */
        @Nullable
        List<T> getChildren(T model);
    }

    /**
     * Consumes a node during tree-traverse.
     *
     * @param <T> The type of the model to consume.
     */
    private interface NodeConsumer<T> {
        /**
         * Consume the provided model.
         *
         * @param model The model to consume.
         */
        void run(T model);
    }
}
