/**
 * The text table of the game and the names of the resource folders.
 */
public class Strings {
    /**
     * Resource folder names; the rest of the class is display text in Vietnamese.
     */
    public static final String commonPack = "common";
    public static final String backgroundPack = "bg";
    public static final String farmImagePath = "farm";
    public static final String puzzleImagePack = "puzzle";

    /**
     * The constant names do not always match their words, so pick a text by its value: SEPARATOR
     * holds an hour unit, helpLabel the word for skipping and alertText the word for dead.
     */
    public static final String CONFIRM_TEXT = "Bạn có chắc không?";
    public static final String CONTINUE_TEXT = "Tiếp tục";
    /**
     * COUNT_LABEL and PRICE_LABEL end in a space because a number is appended: the shop lists
     * lines such as PRICE_LABEL plus Display.formatPrice of 20.
     */
    public static final String COUNT_LABEL = "Số lượng: ";
    public static final String PRICE_LABEL = "Giá: ";
    public static final String RESULT_TEXT = "Kết quả";
    public static final String SEPARATOR = " giờ";
    /**
     * UNIT_SUFFIX, soldSuffix and statSuffix hold the same currency word with a leading space, so
     * they can follow an amount.
     */
    public static final String UNIT_SUFFIX = " vàng";
    public static final String VALUE_LABEL = "Giá trị: ";
    public static final String actionLabel = "Chọn";
    /**
     * Three confirmation titles, in the order use, sell, discard.
     */
    public static final String[] actionTitles = { "Dùng vật phẩm này?", "Bán vật phẩm này?", "Bỏ vật phẩm này?" };
    public static final String alertText = "chết";
    public static final String alreadyTakenMessage = "Ô này đã bị lấy rồi";
    public static final String backLabel = "Trở về";
    public static final String cancelLabel = "Hủy";
    /**
     * Category labels end in a colon and a space so an entry can follow.
     */
    public static final String categoryLabel10 = "Vũ khí: ";
    public static final String categoryLabel20 = "Trang phục: ";
    public static final String categoryLabel40 = "Vật phẩm: ";
    public static final String categoryLabel50 = "Đặc biệt: ";
    public static final String choiceTitle = "Chọn";
    public static final String clearLabel = "Dọn đất";
    public static final String confirmClearMessage = "Ô này còn cây, vẫn dọn?";
    public static final String confirmLabel = "Đồng ý";
    public static final String detailsLabel = "Mô tả: ";
    public static final String diarrheaText = "tiêu chảy";
    public static final String doorLabel = "Cửa";
    public static final String extraMenuLabel = "Bạn bè";
    public static final String fluText = "cúm";
    public static final String helpLabel = "Bỏ qua";
    public static final String helpText = "Dùng phím số hoặc chạm để đi lại. Phím giữa để chọn.";
    public static final String itemInfoTitle = "Thông tin";
    public static final String itemPrompt = "Nhập mã:";
    /**
     * kindOnePrefix and kindTwoPrefix are the words for egg and milk.
     */
    public static final String kindOnePrefix = "Trứng";
    public static final String kindTwoPrefix = "Sữa";
    public static final String leaveConfirmMessage = "Rời nông trại?";
    public static final String menuLabel = "Menu";
    public static final String moneyPrefix = "Tiền: ";
    public static final String nextLabel = "Tiếp";
    public static final String noFoodLeftMessage = "Hết thức ăn";
    public static final String notOwnFarmMessage = "Đây không phải nông trại của bạn";
    /**
     * optionOneLabel is the left command of the popup that a server question, answer 112, opens.
     */
    public static final String optionOneLabel = "Có";
    public static final String optionTwoLabel = "Không";
    public static final String outOfItemPrefix = "Hết ";
    public static final String ownerNotFoundMessage = "Không tìm thấy chủ nông trại";
    public static final String sceneLabel = "Mục tiêu";
    public static final String selectLabel = "Chọn";
    public static final String sellLabel = "Bán";
    public static final String shopFirstTab = "Hạt giống";
    public static final String shopSecondTab = "Vật phẩm";
    public static final String storageTab = "Kho";
    public static final String warehouseTab = "Túi";
    /**
     * A sale message is soldPrefix, the amount and soldSuffix; after a sale of 56 the info line
     * ends with " 56" and soldSuffix.
     */
    public static final String soldPrefix = "Đã bán được ";
    public static final String soldSuffix = " vàng";
    public static final String statPrefix = "Giá bán: ";
    public static final String statSuffix = " vàng";
    public static final String[] statusLabels = { "Còn lại: " };
    public static final String stealText = "Trộm!";
    public static final String warpLabel = "Đi";
    public static final String weakText = "yếu";

    /**
     * Five entries, the last being the exit; altGameNames names the four game rooms and has no
     * exit entry.
     */
    public static final String[] gameNames = { "Nông trại", "Câu cá", "Phiêu lưu", "Giải đố", "Thoát" };
    public static final String[] altGameNames = { "Phòng nông trại", "Phòng câu cá", "Phòng phiêu lưu", "Phòng giải đố" };
    public static final String enterText = "Vào";
    public static final String listText = "Danh sách";
    public static final String infoText = "Thông tin";
    public static final String loadingText = "Đang tải...";
    public static final String noticeText = "Bạn có thông báo mới. Xem ngay?";
    public static final String optionText = "Tùy chọn";

    public static String resourcePath() {
        return "";
    }
}
