/hide/=>/media/
