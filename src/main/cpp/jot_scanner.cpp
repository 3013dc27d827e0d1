#include <jni.h>
#include <algorithm>
#include <vector>
#include <opencv2/imgproc.hpp>

using namespace cv;

extern "C" {

// Finds the page, the largest convex four-cornered outline, and writes its corners as 4x1 CV_32FC2
// in the order tl, tr, br, bl. The output stays empty when there is none.
JNIEXPORT void JNICALL Java_com_dallero_jot_managers_JotScanner_n_1findRect(JNIEnv *, jclass, jlong input, jlong output) {
    Mat &src = *(Mat *) input;
    Mat gray, edges;
    cvtColor(src, gray, COLOR_BGRA2GRAY);
    GaussianBlur(gray, gray, Size(5, 5), 0);
    Canny(gray, edges, 30, 90);
    dilate(edges, edges, Mat());

    std::vector<std::vector<Point>> contours;
    findContours(edges, contours, RETR_LIST, CHAIN_APPROX_SIMPLE);

    // Outlines smaller than 2% of the frame are not pages.
    double bestArea = src.total() * 0.02;
    std::vector<Point> best;
    for (const auto &contour : contours) {
        std::vector<Point> approx;
        approxPolyDP(contour, approx, arcLength(contour, true) * 0.02, true);
        double area = contourArea(approx);
        if (approx.size() == 4 && area > bestArea && isContourConvex(approx)) {
            bestArea = area;
            best = approx;
        }
    }
    if (best.empty())
        return;

    // Clockwise on screen (y down) gives a positive oriented area; then tl, the corner with the
    // smallest x + y, goes first.
    if (contourArea(best, true) < 0)
        std::reverse(best.begin(), best.end());
    std::rotate(best.begin(), std::min_element(best.begin(), best.end(),
            [](const Point &a, const Point &b) { return a.x + a.y < b.x + b.y; }), best.end());

    Mat(best).convertTo(*(Mat *) output, CV_32FC2);
}

// Warps the quad (4x1 CV_32FC2, tl, tr, br, bl) into an upright BGR page as wide as its longer
// top/bottom side and as high as its longer left/right side.
JNIEXPORT void JNICALL Java_com_dallero_jot_managers_JotScanner_n_1scan(JNIEnv *, jclass, jlong input, jlong output, jlong quad) {
    Mat &q = *(Mat *) quad;
    Point2f src[4];
    for (int i = 0; i < 4; i++)
        src[i] = q.at<Point2f>(i);
    int width = cvRound(std::max(norm(src[1] - src[0]), norm(src[2] - src[3])));
    int height = cvRound(std::max(norm(src[3] - src[0]), norm(src[2] - src[1])));
    Point2f dst[4] = {Point2f(0, 0), Point2f(width, 0), Point2f(width, height), Point2f(0, height)};

    Mat warped;
    warpPerspective(*(Mat *) input, warped, getPerspectiveTransform(src, dst), Size(width, height));
    cvtColor(warped, *(Mat *) output, COLOR_BGRA2BGR);
}

}
