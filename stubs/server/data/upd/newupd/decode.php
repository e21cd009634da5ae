qz=>mp4
