package holders;

/** A row holder of the settings list (SettingsDataViewHolder): where its row is in the adapter. */
public interface SettingViewHolder {
    int getBindingAdapterPosition();
}
