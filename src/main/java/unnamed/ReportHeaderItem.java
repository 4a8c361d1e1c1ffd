package unnamed;

import reportitems.ManageItem;

/**
 * The first row of the daily lock report: its title, leading to managing the report (see
 * ReportHeaderBinder).
 */
public class ReportHeaderItem extends ManageItem {
}
