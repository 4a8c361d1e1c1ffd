package unnamed;

import androidx.annotation.NonNull;

import java.util.List;

import reportitems.IntrudersItem;

/**
 * The daily report's card of intruder photos (see IntruderPhotosBinder).
 */
public class IntruderPhotosItem extends IntrudersItem {
    public IntruderPhotosItem(@NonNull List<IntruderPhoto> photos) {
        super(photos);
    }
}
